package com.galnetia.stspeaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galnetia.stspeaker.R;

/**
 * Tells the user that a satellite could not be removed; its button closes it.
 */
public class DeleteDeviceResultDialog extends Dialog implements View.OnClickListener {

	public DeleteDeviceResultDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_device_result);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			dismiss();
		}
	}
}
