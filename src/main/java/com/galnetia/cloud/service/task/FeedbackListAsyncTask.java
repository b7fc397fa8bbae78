/*
 * Requests a user's feedback list from a given message time with a query type, parses the reply
 * and passes the result to the listener on the UI thread.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.FeedbackListMessageListener;

public class FeedbackListAsyncTask extends BaseTask {

	private String user;
	private String msg_time;
	private String query_type;

	private FeedbackListMessageListener mFeedbackListMessageListener;

	@Override
	public Object requestMessage() {
		// query_type shapes only the request; the parser receives just the user and msg_time.
		return mResponseJson.getFeedbackListBean(
				mRemoteRequest.feedbackList(user, msg_time, query_type), user,
				msg_time);
	}

	@Override
	public void responseListener(Object result) {
		mFeedbackListMessageListener.onFeedbackListMessageListener(result);
	}

	public void setFeedbackListMessageParam(String user, String msg_time,
			String query_type) {
		this.user = user;
		this.msg_time = msg_time;
		this.query_type = query_type;
	}

	/**
	 * responseListener calls this listener directly, so it must be set before the task runs.
	 */
	public void setsetFeedbackListMessageListener(
			FeedbackListMessageListener mFeedbackListMessageListener) {
		this.mFeedbackListMessageListener = mFeedbackListMessageListener;
	}
}
