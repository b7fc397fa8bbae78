/*
 * A non-cancelable two-button message dialog whose text can change until it is shown. The message
 * is held in a field and copied into the view by show(), so setMessage only affects the next show.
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

public class Toast2Dialog extends Dialog {

	Context mContext = null;
	private String message;
	private TextView tv_content;
	private DialogInterface.OnClickListener mListener;

	public Toast2Dialog(Context context,String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				context.getResources().getDrawable(android.R.color.transparent));
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.cloud_dialog_notitle);
		setCancelable(false);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		int width = (int) (display.getWidth() * 0.8);
		getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);

		tv_content = (TextView) findViewById(R.id.content);
		message = msg;
		View btn_ok = findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses first, then passes -1 (BUTTON_POSITIVE) to the listener. The cancel
				// button does the same with -2 (BUTTON_NEGATIVE), so one listener can handle both
				// by checking the button argument.
				if (Toast2Dialog.this != null) {
					Toast2Dialog.this.dismiss();
					if (null != mListener) {
						mListener.onClick(Toast2Dialog.this, -1);
					}
				}
			}
		});
		View btn_cancel = findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Toast2Dialog.this != null) {
					Toast2Dialog.this.dismiss();
					if (null != mListener) {
						mListener.onClick(Toast2Dialog.this, -2);
					}
				}
			}
		});
	}

	public void setMessage(String msg) {
		message = msg;
	}

	public void show() {
		// Writing the text here rather than in the constructor lets setMessage take effect on each
		// later show.
		tv_content.setText(message);
		super.show();
	}

	public void setClickListener(DialogInterface.OnClickListener listener) {
		this.mListener = listener;
	}
}
