/*
 * Loads a user's message list from a message time with a query type on a worker thread and passes
 * the parsed result to onDataLoadFinished on the UI thread.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.UserMessageListListener;

public class UserMessageListAsyncTask extends BaseTask {

	private UserMessageListListener mUserMessageListListener;
	private String user;
	private long msg_time;
	private String query_type;

	@Override
	public Object requestMessage() {
		// msg_time is a long here, unlike the String in the feedback list task, and query_type
		// reaches only the request, not the parser.
		return mResponseJson.getUserMessageListBean(
				mRemoteRequest.userMessageList(user, msg_time, query_type),
				user, msg_time);
	}

	@Override
	public void responseListener(Object result) {
		mUserMessageListListener.onDataLoadFinished(result);
	}

	public void setUserMessageListListener(
			UserMessageListListener mUserMessageListListener) {
		this.mUserMessageListListener = mUserMessageListListener;
	}

	public void setUserMessageListParam(String user, long msg_time,
			String query_type) {
		this.user = user;
		this.msg_time = msg_time;
		this.query_type = query_type;
	}

}
