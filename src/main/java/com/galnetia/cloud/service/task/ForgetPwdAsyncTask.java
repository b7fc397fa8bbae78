/*
 * Sends a forgotten-password request for a user on a worker thread and passes the parsed reply to
 * the listener on the UI thread; set the user and listener before executing.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.ForgerPwdListener;

public class ForgetPwdAsyncTask extends BaseTask {

	private ForgerPwdListener mForgerPwdListener;
	private String user;

	@Override
	public Object requestMessage() {
		return mResponseJson.getForgetPwdBean(mRemoteRequest.forgetPwd(user));
	}

	@Override
	public void responseListener(Object result) {
		mForgerPwdListener.onForgerPwdListener(result);
	}

	public void setOnForgerPwdListener(ForgerPwdListener mForgerPwdListener) {
		this.mForgerPwdListener = mForgerPwdListener;
	}

	public void setForgetPwdParma(String user) {
		this.user = user;
	}
}
