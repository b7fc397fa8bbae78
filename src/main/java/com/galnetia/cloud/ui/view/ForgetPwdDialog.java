/*
 * A non-cancelable dialog that collects an email address for password recovery and passes it to a
 * registered listener once it passes validation. The cancel button only dismisses. The OK button
 * never dismisses, so closing after a valid entry is left to the listener.
 */
package com.galnetia.cloud.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galnetia.cloud.ui.R;
import com.galnetia.cloud.utils.Utils;

public class ForgetPwdDialog extends Dialog {

	Context mContext = null;
	private EditText et_user;
	private ForgetPwdDialogListener mForgetPwdDialogListener;

	public ForgetPwdDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				context.getResources().getDrawable(android.R.color.transparent));
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.cloud_dialog_forget_pwd);
		setCancelable(false);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// The window takes 80% of the display width, for example 864 px on a 1080 px display, and
		// its height wraps the content.
		int width = (int) (display.getWidth() * 0.8);
		getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);

		et_user = (EditText) findViewById(R.id.et_user);
		View btn_ok = findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no listener set, OK does nothing at all, not even validation.
				if (mForgetPwdDialogListener != null) {
					String user = et_user.getText().toString().trim();
					// The trimmed text must be non-empty and a valid email before its length is
					// checked. Each failing check shows its own toast and stops there.
					if (!TextUtils.isEmpty(user)
							&& Utils.isEmailValid(user)) {
						if (!Utils.isEmailLengthRange(user)) {
							Toast.makeText(mContext,
									mContext.getString(R.string.email_length_error),
									Toast.LENGTH_SHORT).show();
						} else
							mForgetPwdDialogListener
									.onForgetPwdDialogListener(user);

					} else {
						Toast.makeText(mContext,
								mContext.getString(R.string.et_user),
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});
		View btn_cancel = findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ForgetPwdDialog.this != null) {
					ForgetPwdDialog.this.dismiss();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Asks for the soft keyboard to be visible when the window appears; this is set before
		// super.onCreate runs.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		super.onCreate(savedInstanceState);

	}

	public void setClickListener(ForgetPwdDialogListener listener) {
		this.mForgetPwdDialogListener = listener;
	}

	public interface ForgetPwdDialogListener {
		public void onForgetPwdDialogListener(String sMsg);
	}
}
