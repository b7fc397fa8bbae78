/*
 * A one-button dialog: onCreate sets the layout and wires the button, and a click dismisses the
 * dialog and then calls onLostBTFinished on the listener, if one is set.
 */
package com.galnetia.stspeaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.listener.ConnectStateListener;

/**
 * Told when the Bluetooth link to the speaker is lost; its button reports to the listener, which
 * ends the app.
 */
public class LostBTDialog extends Dialog implements View.OnClickListener {
	private ThTextView btn_ok;
	private ConnectStateListener listener;

	public LostBTDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_lost_bt);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				// The dialog is dismissed first, then the listener is told, so the listener runs
				// with the dialog already closed.
				dismiss();
				if (listener != null) {
					listener.onLostBTFinished();
				}
				break;
			default:
				break;
		}
	}

	private void initView() {
		btn_ok = (ThTextView) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}

	/**
	 * The listener is read only when the button is clicked, so it may be set before or after the
	 * dialog is shown.
	 */
	public void setOnBTStateListener(ConnectStateListener _listener) {
		listener = _listener;
	}
}
