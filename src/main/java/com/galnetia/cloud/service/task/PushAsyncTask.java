/*
 * Sends a push request for a user on a worker thread and passes the parsed reply to the listener
 * on the UI thread; set the user and listener before executing.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.PushListener;

public class PushAsyncTask extends BaseTask {

	private PushListener mPushListener;
	private String user;

	@Override
	public Object requestMessage() {
		return mResponseJson.getpushBean(mRemoteRequest.push(user));
	}

	@Override
	public void responseListener(Object result) {
		mPushListener.onPushListener(result);
	}

	public void setPushParam(String user) {
		this.user = user;

	}

	public void setPushListener(PushListener mPushListener) {
		this.mPushListener = mPushListener;
	}

}
