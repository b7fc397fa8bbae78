/*
 * Shows and changes the speaker's audio source setting. The value 0 marks the link row and 1 marks
 * the BT row, and any other value marks neither. A row click shows a progress dialog that cannot
 * be cancelled and posts the clicked view to the handler with a one-second delay. The handler
 * updates the icons, sends the value to the speaker service and dismisses the dialog. Back returns
 * the current value to the caller.
 */
package com.galnetia.stspeaker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.listener.ConnectStateListener;
import com.galnetia.stspeaker.manager.connect.activity.BaseConnectActivity;
import com.galnetia.stspeaker.service.SLSpeakerService;

public class AudioInputSwitchActivity extends BaseConnectActivity implements
		ConnectStateListener, View.OnClickListener {

	private ImageView mLineinIcon;
	private ImageView mBtIcon;
	private long addr;
	private SLSpeakerService speakerSer;
	/**
	 * Stays -1 until initData reads it from the service. An unknown value leaves both icons
	 * hidden.
	 */
	private int audioSourceSwitchNum = -1;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_input_switch);

		initView();
		initData();
	}

	private void initData() {
		// Every setAudioSourceSwitch call passes this fixed address of -1.
		addr = -1;
		speakerSer = SLSpeakerService.getInstance();

		audioSourceSwitchNum = speakerSer.getAudioSourceSwitchNum();
		if (audioSourceSwitchNum == 0) {
			mLineinIcon.setVisibility(View.VISIBLE);
			mBtIcon.setVisibility(View.GONE);
		} else if (audioSourceSwitchNum == 1) {
			mLineinIcon.setVisibility(View.GONE);
			mBtIcon.setVisibility(View.VISIBLE);
		} else {
			mLineinIcon.setVisibility(View.GONE);
			mBtIcon.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mLineinIcon = (ImageView) findViewById(R.id.linein_icon);
		mBtIcon = (ImageView) findViewById(R.id.bt_icon);

		findViewById(R.id.link_type_ln).setOnClickListener(this);
		findViewById(R.id.bt_type_ln).setOnClickListener(this);

		findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Making the dialog non-cancellable blocks further clicks during the one-second wait
		// before the handler runs.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		Message message = Message.obtain();
		message.obj = v;
		handler.sendMessageDelayed(message, 1000);
	}

	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			View v = (View) msg.obj;
			// Only the two rows use this activity as their click listener, so the message always
			// holds one of them and the value is always 0 or 1.
			switch (v.getId()) {
			case R.id.link_type_ln:
				audioSourceSwitchNum = 0;

				mLineinIcon.setVisibility(View.VISIBLE);
				mBtIcon.setVisibility(View.GONE);
				break;
			case R.id.bt_type_ln:
				audioSourceSwitchNum = 1;

				mLineinIcon.setVisibility(View.GONE);
				mBtIcon.setVisibility(View.VISIBLE);
				break;
			}

			speakerSer.setAudioSourceSwitch(addr, audioSourceSwitchNum);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		};
	};

	@Override
	public void onBackPressed() {

		// The value is returned even if unchanged, so it may be -1 when the service reported none.
		Intent intent = getIntent();
		intent.putExtra("audioSourceSwitchNum", audioSourceSwitchNum);
		// The caller reads "audioSourceSwitchNum" back from this same intent.
		setResult(RESULT_OK, intent);

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the pending message keeps the handler from touching views or the service after
		// destroy.
		handler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
