/*
 * Shows a dialog when a device search finds nothing, which the user cannot cancel by touching
 * outside or pressing back. Either button closes it and reports the choice through
 * SearchDeviceListener: 1 to search again and 0 to quit.
 */
package com.galnetia.stspeaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.listener.SearchDeviceListener;

public class SearchDeviceErrDialog extends Dialog implements View.OnClickListener {
	private ThTextView btn_refind;
	private ThTextView btn_quite;
	private SearchDeviceListener listener;

	public SearchDeviceErrDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_find_null);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_refind:
				dismiss();
				// Called after dismiss(). The listener must have been set through
				// setOnSearchDeviceListener beforehand.
				listener.onSearchDialogDeviceFinished(1);
				break;
			case R.id.btn_quite:
				dismiss();
				// 0 tells the listener that the user chose to quit instead of searching again.
				listener.onSearchDialogDeviceFinished(0);
				break;
			default:
				break;
		}

	}

	private void initView() {
		btn_refind = (ThTextView) findViewById(R.id.btn_refind);
		btn_refind.setOnClickListener(this);
		btn_quite = (ThTextView) findViewById(R.id.btn_quite);
		btn_quite.setOnClickListener(this);
	}

	public void setOnSearchDeviceListener(SearchDeviceListener _listener) {
		listener = _listener;
	}
}
