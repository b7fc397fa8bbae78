package com.galnetia.cloud.bean;

/**
 * Fields shared by every request/result bean: who asks (uuid, mac, user name, password, token,
 * product, time) and the server's answer (ret and its message).
 */
public class BaseParamBean {

	private String uuid;
	private String mac;
	private String userName;
	private String password;
	private String token;
	private String productId;
	private long currenttime;
	private int ret;
	private String retMessage;

	public String getUuid() {
		return uuid;
	}

	public String getMac() {
		return mac;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getProductId() {
		return productId;
	}

	public long getCurrenttime() {
		return currenttime;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getRetMessage() {
		return retMessage;
	}

	public void setRetMessage(String retMessage) {
		this.retMessage = retMessage;
	}
}
