/*
 * Submits a nickname, phone, other contact and profile name to the server and passes the parsed
 * reply to the listener on the UI thread. setAlterBaseParam and setAterBaseInfoListener must both
 * be called before the task runs.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.AterBaseInfoListener;

public class AterBaseInfoAysncTask extends BaseTask {

	private String nick_name;
	private String phone;
	private String other_contact;
	private String profile_name;

	private AterBaseInfoListener mAterBaseInfoListener;

	@Override
	public Object requestMessage() {
		// profile_name goes into the request, but the parser receives only the other three values.
		return mResponseJson.getAlterBaseMsgBean(mRemoteRequest
				.alterBaseMsg(nick_name, phone, other_contact, profile_name),
				nick_name, phone, other_contact);
	}

	@Override
	public void responseListener(Object result) {
		mAterBaseInfoListener.onAterBaseInfoListener(result);
	}

	public void setAlterBaseParam(String nick_name, String phone,
			String other_contact, String profile_name) {
		this.nick_name = nick_name;
		this.phone = phone;
		this.other_contact = other_contact;
		this.profile_name = profile_name;
	}

	public void setAterBaseInfoListener(
			AterBaseInfoListener mAterBaseInfoListener) {
		this.mAterBaseInfoListener = mAterBaseInfoListener;
	}

}
