/*
 * Sends a logout request that takes no parameters and passes the parsed reply to the listener on
 * the UI thread, which must be set first.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.LogOutListener;

public class LogOutAsyncTask extends BaseTask {

	private LogOutListener mLogOutListener;

	@Override
	public Object requestMessage() {
		return mResponseJson.getLogOutBean(mRemoteRequest.logOut());
	}

	@Override
	public void responseListener(Object result) {
		mLogOutListener.onLogOutListener(result);
	}

	public void setOnLogInListener(LogOutListener mLogOutListener) {
		this.mLogOutListener = mLogOutListener;
	}

}
