/*
 * Listener for an OTA update handler that only logs each callback under a fixed tag: start at info
 * level, and result, stop and progress at error level. Its constructor stores a context and an
 * address.
 */
package com.galnetia.pulsea66.update;

import android.content.Context;
import android.util.Log;

public class OtaTest implements OtaUpdateHandler.OtaUpdateListener{

	private Context mContext;
	
	private String
		mAddress;
	
	private String TAG = "OtaUpdateHandler";
	
	public OtaTest(Context context, String address) {
		mContext = context;
		mAddress = address;
	}
	
	@Override
	public void onOtaUpdateStart() {
		Log.i(TAG, "onOtaUpdateStart........");
	}

	@Override
	public void onOtaUpdateResult(OtaUpdateResult result) {
		Log.e(TAG, "onOtaUpdateResult ........ "+result);
	}

	@Override
	public void onOtaUpdateStop() {
		Log.e(TAG, "onOtaUpdateStop ........ ");
	}

	@Override
	public void onOtaUpdateProgress(int progress) {
		Log.e(TAG, "onOtaUpdateProgress ........ progress = "+progress);
	}

}
