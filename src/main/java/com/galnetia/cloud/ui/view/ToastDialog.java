/*
 * A non-cancelable single-button message dialog, 80% of the display width, whose text is fixed at
 * construction. Its one button dismisses the dialog and then notifies the optional listener.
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

public class ToastDialog extends Dialog {

	Context mContext = null;

	private TextView tv_title;
	private DialogInterface.OnClickListener mListener;

	public ToastDialog(Context context, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				context.getResources().getDrawable(android.R.color.transparent));
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.cloud_dialog_regist);
		setCancelable(false);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		int width = (int) (display.getWidth() * 0.8);
		getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);

		tv_title = (TextView) findViewById(R.id.tv_title);
		// The message is set only here; nothing in the class changes it afterwards.
		tv_title.setText(msg);
		View btn_ok = findViewById(R.id.bt_yes);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ToastDialog.this != null) {
					// The dismiss comes before the callback, so the listener runs with the dialog
					// already closed and receives -1, DialogInterface.BUTTON_POSITIVE.
					ToastDialog.this.dismiss();
					if (null != mListener) {
						mListener.onClick(ToastDialog.this, -1);
					}
				}
			}
		});
	}

	public void setClickListener(DialogInterface.OnClickListener listener) {
		this.mListener = listener;
	}
}
