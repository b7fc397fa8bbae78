/*
 * Requests a validation email for a user on a worker thread and passes the parsed reply to the
 * listener on the UI thread. setValidationEmailParam and setOnValidationEmailListener must be
 * called before executing.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.ValidationEmailListener;

public class ValidationEmailAsyncTask extends BaseTask {

	private String user;
	private ValidationEmailListener mValidationEmailListener;

	@Override
	public Object requestMessage() {
		return mResponseJson.getValidationEmailBean(mRemoteRequest
				.validationEmail(user));
	}

	@Override
	public void responseListener(Object result) {
		mValidationEmailListener.onValidationEmailListener(result);
	}

	public void setValidationEmailParam(String user) {
		this.user = user;
	}

	public void setOnValidationEmailListener(
			ValidationEmailListener mValidationEmailListener) {
		this.mValidationEmailListener = mValidationEmailListener;
	}

}
