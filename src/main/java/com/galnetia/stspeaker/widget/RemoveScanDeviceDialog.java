/*
 * Shows a dialog to confirm removing a device, which the user cannot cancel by touching outside or
 * pressing back. The caller sets the address, the listener and the info text. The confirm button
 * closes the dialog and passes the address to the listener, while the quit button only closes it.
 */
package com.galnetia.stspeaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.listener.RemoveDeviceListener;

public class RemoveScanDeviceDialog extends Dialog implements View.OnClickListener {
	private ThTextView tv_info;
	private ThTextView btn_ok;
	private ThTextView btn_quite;
	private RemoveDeviceListener listener;
	private String deviceAddr = null;

	public RemoveScanDeviceDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_remove);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_refind:
				dismiss();
				// With no address set, the confirm button only closes the dialog; otherwise the
				// listener must already be set.
				if(deviceAddr!=null){
					listener.onRemoveDeviceItemDo(deviceAddr);
				}
				break;
			case R.id.btn_quite:
				dismiss();
				break;
			default:
				break;
		}

	}

	private void initView() {
		btn_ok = (ThTextView) findViewById(R.id.btn_refind);
		btn_ok.setOnClickListener(this);
		btn_quite = (ThTextView) findViewById(R.id.btn_quite);
		btn_quite.setOnClickListener(this);
		tv_info = (ThTextView) findViewById(R.id.tv_info);
	}

	public void setDeviceAddr(String address) {
		deviceAddr = address;
	}
	public void setOnRemoveDeviceListener(RemoveDeviceListener _listener) {
		listener = _listener;
	}
	
	/**
	 * tv_info is assigned in initView during onCreate, so this must be called after the dialog has
	 * been created.
	 */
	public void updateDisplayInfo(String info) {
		tv_info.setText(info);
	}
}
