/*
 * Plain data holder with a getter and setter for each field and no checks, so unset strings stay
 * null and unset numbers stay 0.
 */
package com.galnetia.cloud.bean;

/**
 * One counted user action, as stored in the action table and uploaded; ret and
 * responseMsg carry the upload's answer.
 */
public class ActionInfoBean {

	/**
	 * user, action_id, time and device_mac share their names with columns of the action table that
	 * ActionDBOpenHelper creates.
	 */
	private String user;
	private String action_id;
	private String requestMsg;
	private long time;
	private String device_mac;
	/**
	 * ret and responseMsg have no column in that table.
	 */
	private int ret;
	private String responseMsg;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getAction_id() {
		return action_id;
	}

	public void setAction_id(String action_id) {
		this.action_id = action_id;
	}

	public String getRequestMsg() {
		return requestMsg;
	}

	public void setRequestMsg(String requestMsg) {
		this.requestMsg = requestMsg;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getDevice_mac() {
		return device_mac;
	}

	public void setDevice_mac(String device_mac) {
		this.device_mac = device_mac;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getResponseMsg() {
		return responseMsg;
	}

	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}
}
