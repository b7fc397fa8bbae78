/*
 * Fetches the app version for the product code given to setProductCode and passes the raw
 * getAppVersion result, unparsed, to the listener on the UI thread.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.listener.AppNewVersionListener;

public class AppVersionTask  extends BaseTask{
	private String productCode;
	private AppNewVersionListener listener;
	@Override
	public Object requestMessage() {
		return mRemoteRequest.getAppVersion(productCode);
	}
	@Override
	public void responseListener(Object result) {
		listener.getAppVersionFromGalnetiaResult(result);		
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public void setListener(AppNewVersionListener listener) {
		this.listener = listener;
	}
	
}
