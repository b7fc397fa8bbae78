/*
 * Shows the welcome layout as a dialog that only its OK button can close, with a checkbox row
 * whose state starts as the inverse of SLSmartSpeakerConfig.showWelcomeScreenLabel. Each tap on
 * the row flips the state, swaps the image and reports the new value to the listener; OK
 * dismisses, then notifies the listener. setOnWelcomeInfoListener must be called before any click,
 * since both paths call the listener without a null check.
 */
package com.galnetia.stspeaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.SLSmartSpeakerConfig;
import com.galnetia.stspeaker.listener.WelcomeInfoListener;

public class WelcomeInfoDialog extends Dialog implements OnClickListener {

	private ThTextView btn_ok;

	private ImageView iv_checkbox;

	private LinearLayout ll_checkbox;

	private WelcomeInfoListener listener;

	/**
	 * True while the checkbox image shows selected; set first by getWelcomeScreemFlag.
	 */
	private boolean showWelcomeScreenvol;

	public WelcomeInfoDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_welcome);

		// Outside touches and the back key are both blocked.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);

		initView();
	}

	private void initView() {
		ll_checkbox = (LinearLayout) findViewById(R.id.ll_checkbox);
		ll_checkbox.setOnClickListener(this);
		iv_checkbox = (ImageView) findViewById(R.id.iv_checkbox);
		iv_checkbox.setImageResource(getWelcomeScreemFlag());

		btn_ok = (ThTextView) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_checkbox :
				if (showWelcomeScreenvol) {
					iv_checkbox.setImageResource(R.drawable.a66_checkbox_red_normal_selector);
					listener.onCheckBox(false);
					showWelcomeScreenvol = false;
				} else {
					iv_checkbox.setImageResource(R.drawable.a66_checkbox_red_selected_selector);
					listener.onCheckBox(true);
					showWelcomeScreenvol = true;
				}
				break;
			case R.id.btn_ok :
				dismiss();
				listener.onWelcomeInfoFinished();
				break;
		}
	}

	private int getWelcomeScreemFlag() {
		// Example: if the config reports true, the flag becomes false and the unselected image is
		// returned.
		showWelcomeScreenvol = !SLSmartSpeakerConfig.showWelcomeScreenLabel();
		return showWelcomeScreenvol ? R.drawable.a66_checkbox_red_selected_selector : R.drawable.a66_checkbox_red_normal_selector;
	}

	public void setOnWelcomeInfoListener(WelcomeInfoListener _listener) {
		listener = _listener;
	}
}
