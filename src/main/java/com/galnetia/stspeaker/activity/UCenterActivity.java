/*
 * Extends the cloud user centre screen with navigation that depends on which caller opened it, as
 * given by the FROM_KEY extra. Opened from BR30, the menu button shows the settings popup; opened
 * from A66, it shows as a back icon and finishes the screen; for any other caller it is hidden.
 * Back from those two callers just finishes, while any other caller is sent to MainActivity first.
 */
package com.galnetia.stspeaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.galnetia.cloud.ui.CloudUserCentreActivity;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.manager.AppManager;
import com.galnetia.stspeaker.widget.SettingsMenuPopupWindow;

public class UCenterActivity extends CloudUserCentreActivity {

	public static final String FROM_KEY = "ucenter_from";
	public static final String FROM_C01_A66 = "A66";
	public static final String FROM_C01_BR30 = "BR30";

	private SettingsMenuPopupWindow menuWindow;
	private String mFrom = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStringExtra gives null when the extra is absent; the constant-first equals checks
		// then fail and the hidden-menu branch is taken.
		mFrom = getIntent().getStringExtra(FROM_KEY);
		if (FROM_C01_BR30.equals(mFrom)) {
			findViewById(R.id.bt_menu).setVisibility(View.VISIBLE);
		} else if (FROM_C01_A66.equals(mFrom)) {
			findViewById(R.id.bt_menu).setVisibility(View.VISIBLE);
			findViewById(R.id.bt_menu).setBackgroundResource(R.drawable.back_normal);
		} else {
			findViewById(R.id.bt_menu).setVisibility(View.INVISIBLE);
		}

		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("T", "u is onKeyUp");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		// Returns true for every key, so no key-up reaches the default handling; only Back leads
		// to navigation.
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.bt_back) {
			if (FROM_C01_BR30.equals(mFrom) || FROM_C01_A66.equals(mFrom)) {
				finish();
			} else {
				back();
			}
		} else if (id == R.id.bt_menu) {
			if (FROM_C01_BR30.equals(mFrom)) {
				onMenuClick();
			} else {
				// Reached for A66 and for other callers; since an INVISIBLE view takes no clicks,
				// only the A66 back icon ends up here.
				finish();
			}
		}
	}

	private void back() {
		if (FROM_C01_BR30.equals(mFrom) || FROM_C01_A66.equals(mFrom)) {
			finish();
		} else {
			Intent intent = new Intent(UCenterActivity.this, MainActivity.class);
			startActivity(intent);
			UCenterActivity.this.finish();
		}
	}

	private void onMenuClick() {
		if (menuWindow == null) {
			// Built once with menu type 6 and reused; dismissing it resets the menu button
			// background.
			menuWindow = new SettingsMenuPopupWindow(UCenterActivity.this, 6);
		}
		menuWindow.showAsDropDown(findViewById(R.id.rl_title));
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				findViewById(R.id.bt_menu).setBackgroundResource(R.drawable.btn_menu_normal);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("T", "u is onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("T", "u is onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("T", "u is onDestroy");
	}

}
