/*
 * Adds a session id and the pofile_path string, each with a getter and setter, to BaseParamBean.
 */
package com.galnetia.cloud.bean;

public class LogInfoBean extends BaseParamBean {

	private String sessionId;
	private String pofile_path;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getPofile_path() {
		return pofile_path;
	}

	public void setPofile_path(String pofile_path) {
		this.pofile_path = pofile_path;
	}
}
