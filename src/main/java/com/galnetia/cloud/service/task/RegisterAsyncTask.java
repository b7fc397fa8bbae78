/*
 * Registers an account from a nickname, user and password on a worker thread, parses the reply
 * together with those same three values, and passes the result to the listener on the UI thread.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.RegisterListener;

public class RegisterAsyncTask extends BaseTask {

	private RegisterListener mRegisterListener;
	private String nickname;
	private String user;
	private String pwd;

	@Override
	public Object requestMessage() {
		return mResponseJson.getRegisterBean(
				mRemoteRequest.register(nickname, user, pwd), nickname, user,
				pwd);
	}

	@Override
	public void responseListener(Object result) {
		mRegisterListener.onRegisterListener(result);
	}

	/**
	 * Argument order is nickname, user, pwd, the same order register and the parser use.
	 */
	public void setReisterParam(String nickname, String user, String pwd) {
		this.user = user;
		this.nickname = nickname;
		this.pwd = pwd;
	}

	public void setRegisterListener(RegisterListener mRegisterListener) {
		this.mRegisterListener = mRegisterListener;
	}

}
