/*
 * A non-cancelable confirmation dialog that shows a caller-supplied message with OK and cancel
 * buttons, sized to 80% of the display width. Only OK reaches the registered listener; cancel just
 * closes the dialog.
 */
package com.galnetia.cloud.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.galnetia.cloud.ui.R;

public class LogOutDialog extends Dialog {

	Context mContext = null;

	private TextView mMsgTv;
	/**
	 * Optional; only the OK button notifies it, never cancel.
	 */
	private DialogInterface.OnClickListener mListener;

	public LogOutDialog(Context context, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				context.getResources().getDrawable(android.R.color.transparent));
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.cloud_alert_dialog);
		setCancelable(false);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		int width = (int) (display.getWidth() * 0.8);
		getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);

		mMsgTv = (TextView) findViewById(R.id.alert_msg);
		mMsgTv.setText(msg);
		View btn_ok = findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mListener) {
					// The listener receives -1, DialogInterface.BUTTON_POSITIVE, and runs before
					// the dismiss, while the dialog is still showing.
					mListener.onClick(LogOutDialog.this, -1);
				}
				if (LogOutDialog.this != null) {
					LogOutDialog.this.dismiss();
				}
			}
		});
		View btn_cancel = findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel dismisses without calling the listener, so nothing outside the dialog is
				// told about it.
				if (LogOutDialog.this != null) {
					LogOutDialog.this.dismiss();
				}
			}
		});
	}

	public void setClickListener(DialogInterface.OnClickListener listener) {
		this.mListener = listener;
	}

}
