/*
 * Asks the server to change the password from oldPwd to newPwd on a worker thread and passes the
 * parsed reply to the listener on the UI thread. setPwdParam and setModiyPasswordListener must be
 * called before executing.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.ModifyPasswordListener;

public class ModifyPasswordAsyncTask extends BaseTask {

	private String oldPwd;
	private String newPwd;
	private ModifyPasswordListener mModifyPasswordListener;

	@Override
	public Object requestMessage() {
		return mResponseJson.getModifyPasswordBean(mRemoteRequest
				.modifyPassword(oldPwd, newPwd));
	}

	@Override
	public void responseListener(Object result) {
		mModifyPasswordListener.onModifyPasswordListener(result);
	}

	public void setModiyPasswordListener(
			ModifyPasswordListener mModifyPasswordListener) {
		this.mModifyPasswordListener = mModifyPasswordListener;
	}

	public void setPwdParam(String oldPwd, String newPwd) {
		this.oldPwd = oldPwd;
		this.newPwd = newPwd;
	}

}
