/*
 * Sends a message id to the server on a worker thread and returns the parsed reply to the listener
 * on the UI thread, along with the position given in setMessageIdParam.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.MessageIdListener;

public class MessageIdAsyrtask extends BaseTask {

	private Long msg_id;
	private MessageIdListener mMessageIdListener;
	/**
	 * position is never sent; it is only handed back to onMessageID with the result.
	 */
	private int position;

	@Override
	public Object requestMessage() {
		return mResponseJson.getSendIdBean(mRemoteRequest.sendId(msg_id));
	}

	@Override
	public void responseListener(Object result) {
		mMessageIdListener.onMessageID(result, position);
	}

	public void setOnMessageIdListener(MessageIdListener mMessageIdListener) {
		this.mMessageIdListener = mMessageIdListener;
	}

	public void setMessageIdParam(Long msg_id, int position) {
		this.msg_id = msg_id;
		this.position = position;
	}

}
