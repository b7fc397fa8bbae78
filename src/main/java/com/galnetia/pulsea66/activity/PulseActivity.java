/*
 * Entry screen that loads the saved welcome flag into AppSession. When the flag is set, it shows
 * the welcome prompt and waits for it before calling start(); otherwise it starts at once. On
 * destroy it clears the stored lamp address unless remembering auto-connect is enabled.
 */
package com.galnetia.pulsea66.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.galnetia.pulsea66.util.AppSession;

public class PulseActivity extends BaseTransportActivity {
	private static final String TAG = PulseActivity.class.getSimpleName();
	private static final int REQUEST_SHOW_WELCOME = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		AppSession.getShowMemory(this);
		if (AppSession.isShowWelcome()) {
			startActivityForResult(new Intent(this, PromptActivity.class).putExtra(PromptActivity.FLAG,
					PromptActivity.TYPE.WELCOME), REQUEST_SHOW_WELCOME);
			// Returning here moves start() to onActivityResult, so it runs once, after the prompt
			// closes.
			return;
		}
		start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");
	}

	private void initData() {
		SharedPreferences sp = getSharedPreferences("pulse_a66", MODE_PRIVATE);
		// The default of true makes the welcome prompt appear on first launch, before
		// PromptActivity has ever written the key.
		boolean welcomeFlag = sp.getBoolean("welcome_flag", true);
		AppSession.setShowWelcome(welcomeFlag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the prompt closes without going through ok(), the result is not RESULT_OK, so start()
		// is not called.
		if (requestCode == REQUEST_SHOW_WELCOME && resultCode == RESULT_OK) {
			start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void startLoading() {

	}

	@Override
	protected void finishLoading() {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected boolean canFinish() {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lamp address is kept for the next launch only when remembering auto-connect is
		// enabled.
		if (!AppSession.getRememberAuto(this)) {
			AppSession.setLampAddress(this, null);
		}
	}
}
