/*
 * Logs a user in with a password on a worker thread, parses the reply together with that same user
 * and password, and passes the result to the listener on the UI thread.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.LogInListener;

public class LogInTask extends BaseTask {

	private String user;
	private String pwd;

	private LogInListener mLogInListener;

	@Override
	public Object requestMessage() {
		return mResponseJson.getLogInBean(mRemoteRequest.logIn(user, pwd),
				user, pwd);
	}

	@Override
	public void responseListener(Object result) {
		mLogInListener.onLogInListener(result);
	}

	public void setLogInListener(LogInListener mLogInListener) {
		this.mLogInListener = mLogInListener;
	}

	public void setLoginParam(String user, String pwd) {
		this.user = user;
		this.pwd = pwd;

	}

}
