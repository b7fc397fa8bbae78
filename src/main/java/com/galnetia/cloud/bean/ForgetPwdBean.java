package com.galnetia.cloud.bean;

/**
 * Carries the server's text in msg rather than in retMessage.
 */
public class ForgetPwdBean extends BaseParamBean {

	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
