/*
 * Looks up firmware information for a product code on a worker thread and passes the parsed result
 * to the listener on the UI thread; setFirmawareParam and setFirmwareListner must be called before
 * executing.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.FirmwareListner;

public class FirmwareAsyncTask extends BaseTask {

	private String productCode;
	private FirmwareListner mFirmwareListner;

	@Override
	public Object requestMessage() {
		return mResponseJson.getFirmwareBean(mRemoteRequest
				.firmware(productCode));
	}

	@Override
	public void responseListener(Object result) {
		mFirmwareListner.onFirmwareListner(result);
	}

	public void setFirmwareListner(FirmwareListner mFirmwareListner) {
		this.mFirmwareListner = mFirmwareListner;
	}

	public void setFirmawareParam(String productCode) {
		this.productCode = productCode;
	}

}
