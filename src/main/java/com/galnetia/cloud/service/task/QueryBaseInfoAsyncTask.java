/*
 * Queries base info through a request that takes no parameters, on a worker thread, and passes the
 * parsed reply to the listener on the UI thread, which must be set before executing.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.QueryBaseInfoListener;

public class QueryBaseInfoAsyncTask extends BaseTask {

	private QueryBaseInfoListener mQueryBaseInfoListener;

	@Override
	public Object requestMessage() {
		return mResponseJson.getQueryMsgBean(mRemoteRequest.queryMsg());
	}

	@Override
	public void responseListener(Object result) {
		mQueryBaseInfoListener.onQueryBaseInfoListener(result);
	}

	public void setQueryBaseInfoListener(
			QueryBaseInfoListener mQueryBaseInfoListener) {
		this.mQueryBaseInfoListener = mQueryBaseInfoListener;
	}

}
