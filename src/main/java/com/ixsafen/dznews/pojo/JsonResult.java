/*
 * A mutable bean for one parsed API reply. notSuccess is the negation of success, and success
 * reads false until setSuccess sets it, since a boolean field starts false.
 */
package com.ixsafen.dznews.pojo;

/**
 * The API's answer envelope: {"success":..,"msg":..,"data":..,"shareUrl":..}.
 */
public class JsonResult {
	private boolean success;
	private String msg;
	private Object data;
	private String shareUrl;

	public boolean isSuccess() {
		return success;
	}

	public boolean notSuccess() {
		return !success;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
