/*
 * Holds one area's code, names and parent code as a bean filled through setters, plus three parent
 * id slots that callers can also read back. The code, names and parent code have setters only.
 */
package com.ixsafen.dznews.pojo;

/**
 * An area of the area tree, with up to three parent codes collected on the way down.
 */
public class Area {
	private String areaCode;
	private String areaName;
	private String shortName;
	private String parentAreaCode;
	/**
	 * One fixed slot per ancestor level; a slot that is never set stays null.
	 */
	private String parentId1;
	private String parentId2;
	private String parentId3;

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setParentAreaCode(String parentAreaCode) {
		this.parentAreaCode = parentAreaCode;
	}

	public String getParentId1() {
		return parentId1;
	}

	public void setParentId1(String parentId1) {
		this.parentId1 = parentId1;
	}

	public String getParentId2() {
		return parentId2;
	}

	public void setParentId2(String parentId2) {
		this.parentId2 = parentId2;
	}

	public String getParentId3() {
		return parentId3;
	}

	public void setParentId3(String parentId3) {
		this.parentId3 = parentId3;
	}
}
