/*
 * Posts feedback content for a user on a worker thread, parses the reply together with the user
 * and content, and delivers the result to the listener on the UI thread; set both parameters and
 * the listener before executing.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.FreedbackListener;

public class FeedbackAsyncTask extends BaseTask {

	private String user;
	private String content;

	private FreedbackListener mFreedbackListener;

	@Override
	public Object requestMessage() {
		return mResponseJson.getFeedbackBean(
				mRemoteRequest.feedback(user, content), user, content);
	}

	@Override
	public void responseListener(Object result) {
		mFreedbackListener.onFreebackListener(result);
	}

	public void setFeedbackParam(String user, String content) {
		this.content = content;
		this.user = user;
	}

	public void setFreedbackListener(FreedbackListener mFreedbackListener) {
		this.mFreedbackListener = mFreedbackListener;
	}

}
