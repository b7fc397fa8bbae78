/*
 * Requests unread-message data for a user on a worker thread, parses the reply together with that
 * user, and passes the result to the listener on the UI thread; set the user and listener first.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.UnReadMsgListener;

public class UnReadMsgAsyncTask extends BaseTask {

	private UnReadMsgListener mUnReadMsgListener;
	private String user;

	@Override
	public Object requestMessage() {
		return mResponseJson.getUnReadMsgBean(
				mRemoteRequest.unReadMsg(user), user);
	}

	@Override
	public void responseListener(Object result) {
		mUnReadMsgListener.onUnReadMessageListener(result);
	}

	public void setUnReadMsgListener(UnReadMsgListener mUnReadMsgListener) {
		this.mUnReadMsgListener = mUnReadMsgListener;
	}

	public void setUnReadMsgParam(String user) {
		this.user = user;

	}

}
