/*
 * Stand-in for the analytics service's event record: the object and the operate type of one event.
 */
package org.xinhua.analytics.analytics;

public class BeHaviorInfo {
	private String operateObjID;
	private String operateType;

	public void setOperateObjID(String operateObjID) {
		this.operateObjID = operateObjID;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	String describe() {
		return "type=" + operateType + " obj=" + operateObjID;
	}
}
