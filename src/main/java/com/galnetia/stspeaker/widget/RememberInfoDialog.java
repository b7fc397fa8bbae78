/*
 * Shows a dialog with one checkbox row and an OK button, which the user cannot cancel by touching
 * outside or pressing back. The checkbox state is read from SLSmartSpeakerConfig when the views
 * are built. Each tap on the row flips the icon, the field and the stored setting together. OK
 * closes the dialog and then notifies the listener, so the listener must be set before OK is
 * tapped.
 */
package com.galnetia.stspeaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.SLSmartSpeakerConfig;
import com.galnetia.stspeaker.listener.RememberInfoListener;

public class RememberInfoDialog extends Dialog implements View.OnClickListener{
	/**
	 * True while a66_checkbox_selector is shown. It starts as the negation of
	 * showRememberScreenLabel() and flips on every row tap.
	 */
	private boolean showRememberInfo;
	private LinearLayout ll_checkbox;
	private ImageView iv_checkbox;
	private ThTextView btn_ok;
	private RememberInfoListener listener;
	public RememberInfoDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_remember);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initView();
	}
	
	private void initView(){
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
			case R.id.btn_ok:
				dismiss();
				// Called after dismiss(), so the dialog is already closed when the listener runs.
				listener.onRememberInfoFinished();
				break;
			case R.id.ll_checkbox:
				if (showRememberInfo) {
					iv_checkbox.setImageResource(R.drawable.a66_checkbox_normal_selector);
					SLSmartSpeakerConfig.setRememberScreenLabel(true);
					showRememberInfo = false;
				} else {
					iv_checkbox.setImageResource(R.drawable.a66_checkbox_selector);
					SLSmartSpeakerConfig.setRememberScreenLabel(false);
					showRememberInfo = true;
				}
				break;
			default:
				break;
		}
	}
	
	private int getWelcomeScreemFlag() {
		// The stored flag is inverted here: a stored true gives false and the normal icon, and a
		// stored false gives true and the selected icon.
		showRememberInfo = SLSmartSpeakerConfig.showRememberScreenLabel() == false ? true
				: false;
		return showRememberInfo ? R.drawable.a66_checkbox_selector : R.drawable.a66_checkbox_normal_selector;
	}

	public void setOnRememberInfoListener(RememberInfoListener _listener) {
		listener = _listener;
	}

}
