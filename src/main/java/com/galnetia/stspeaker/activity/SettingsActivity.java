/*
 * Settings screen with switches for the welcome screen and lamp memory, an update row with a
 * pending-update badge, a menu popup, and, for audio-box devices, a row that picks the audio input
 * in another activity. onCreate runs initView, which binds views and hides the auto and memory
 * rows, before initData, which touches those views. initData also fetches the speaker service and
 * decides row visibility from handshake status, the retry flag and the device type. The welcome
 * switch writes straight to SLSmartSpeakerConfig, while the memory switch sends an on or off
 * command through the service and reports a failed write. The badge refreshes on every resume, and
 * the chosen input comes back through onActivityResult.
 */
package com.galnetia.stspeaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnetia.pulsea66.update.UpdateManager;
import com.galnetia.pulsea66.view.SwitchView;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.SLSmartSpeakerConfig;
import com.galnetia.stspeaker.listener.ConnectStateListener;
import com.galnetia.stspeaker.listener.RememberInfoListener;
import com.galnetia.stspeaker.manager.connect.activity.BaseConnectActivity;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.service.response.RespResult;
import com.galnetia.stspeaker.widget.RememberInfoDialog;
import com.galnetia.stspeaker.widget.SettingsMenuPopupWindow;

public class SettingsActivity extends BaseConnectActivity implements ConnectStateListener,View.OnClickListener,RememberInfoListener
{
	/**
	 * Request code that lets onActivityResult recognise the result coming back from
	 * AudioInputSwitchActivity.
	 */
	private static final int AUDIOREQUESTCODE = 16;// requestCode
	private ImageView btn_menu;
	private SettingsMenuPopupWindow menuWindow;
	private TextView mLinkTypeTv;
	private SwitchView mWelcomeSv,mAutoSv,mMemorySv;
	private SLSpeakerService speakerSer = null;
	/**
	 * Holds the response of the latest memory command and is overwritten on each toggle.
	 */
	private RespResult rsp = null;
	private boolean isFromRetrySearch = false;
	private TextView mUpdateNumView; 
	private RememberInfoDialog controlerDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a66_settings_activity);
		isFromRetrySearch = getIntent().getBooleanExtra("RetrySearch", false);
		initView();
		initData();
	}

	/**
	 * Returns false when the service's device list is empty; when it has entries, pos must be a
	 * valid index, or get throws IndexOutOfBoundsException.
	 */
	private boolean getLampRememberOnOffPos(int pos) {
		boolean isOn = false;
		if(speakerSer.mInitDevicelist.size() > 0){
			isOn = speakerSer.mInitDevicelist.get(pos).isRememberOn();
		}
		return isOn;
	}
	
    private void initData() {
    	// speakerSer is first assigned here, so getLampRememberOnOffPos and the switch listeners
    	// only work after initData has run.
    	speakerSer = SLSpeakerService.getInstance();
		mWelcomeSv.setSwitchStatus(SLSmartSpeakerConfig.showWelcomeScreenLabel());
        mMemorySv.setSwitchStatus(getLampRememberOnOffPos(0));
		// A positive handshake status re-shows the memory row that initView hid, and the welcome
		// row swaps between the bottom-item and full-item backgrounds to match.
		if (speakerSer.mHandShakeStatus > 0) {
			findViewById(R.id.memory_ln).setVisibility(View.VISIBLE);
			findViewById(R.id.welcome_ln).setBackgroundResource(R.drawable.a66_list_item_bottom);
		}else{
			findViewById(R.id.memory_ln).setVisibility(View.GONE);
			findViewById(R.id.welcome_ln).setBackgroundResource(R.drawable.a66_list_item_full);
		}
		
		// Runs after the handshake branch, so a retry screen hides both rows even when the
		// handshake made the memory row visible.
		if (isFromRetrySearch) {
			findViewById(R.id.welcome_ln).setVisibility(View.GONE);
			findViewById(R.id.memory_ln).setVisibility(View.GONE);
			btn_menu.setVisibility(View.INVISIBLE);
		}
		
		if (speakerSer.isAudioBox()) {
			findViewById(R.id.link_type_ln).setVisibility(View.VISIBLE);
			findViewById(R.id.link_type_ln).setOnClickListener(this);
			// The current source number is shown as text: 0 shows link_in, 1 shows bluetooth, and
			// any other value leaves the label blank.
			int num =  speakerSer.getAudioSourceSwitchNum();
			showSourceSwitchText(num);
		} else {
			findViewById(R.id.link_type_ln).setVisibility(View.GONE);
		}
		
		mWelcomeSv.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean status) {
            	SLSmartSpeakerConfig.setWelcomeScreenLabel(status);
            }
        });

        mMemorySv.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean status) {
            	// Each toggle sends one command through the service, and a response whose write
            	// did not succeed triggers the I/O error display.
            	if(status) {
                	rsp = speakerSer.setLampRememberOn();
                	if(!rsp.isWriteSuccess()){
        				showCommuctionIOErrorOnUIThread();
        			}
                }else{
                	rsp = speakerSer.setLampRememberOff();
                	if(!rsp.isWriteSuccess()){
        				showCommuctionIOErrorOnUIThread();
        			}
                }
            }
        });
    }

	private void initView()
	{
		mWelcomeSv = (SwitchView) findViewById(R.id.welcome_sv);
		mAutoSv = (SwitchView) findViewById(R.id.auto_sv);
		mMemorySv = (SwitchView) findViewById(R.id.memory_sv);
		mUpdateNumView = (TextView)findViewById(R.id.tv_number);
		mLinkTypeTv = (TextView)findViewById(R.id.tv_link_type);
		findViewById(R.id.check_update_ln).setOnClickListener(this);
		btn_menu = (ImageView) findViewById(R.id.settings_back);
		btn_menu.setOnClickListener(this);
		btn_menu.setImageResource(R.drawable.btn_menu_normal);
		
		// Hidden at first; initData may show the memory row again depending on the handshake
		// status.
		findViewById(R.id.auto_ln).setVisibility(View.GONE);
		findViewById(R.id.memory_ln).setVisibility(View.GONE);
		findViewById(R.id.memory_iv).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog is created on the first tap and reused afterwards, and its listener
				// is set again on each tap.
				if (controlerDialog == null)
				{
					controlerDialog = new RememberInfoDialog(SettingsActivity.this, R.style.MyDialog);
				}
				controlerDialog.setCanceledOnTouchOutside(true);
				controlerDialog.setOnRememberInfoListener(SettingsActivity.this);
				controlerDialog.show();
			}
		});
	}

	@Override
	protected void onResume()
	{
		// Refreshing on every resume keeps the badge current after returning from other screens
		// such as UpdateActivity.
		refreshUpdateNum();
		super.onResume();
	}

	private void refreshUpdateNum()
	{
		int num = (UpdateManager.getInstance(this)).getUpdateNum(1);
		// A count of 3 shows the text "3"; zero or a negative count hides the badge.
		if (num > 0)
		{
			mUpdateNumView.setText("" + num);
			mUpdateNumView.setVisibility(View.VISIBLE);
		}
		else
		{
			mUpdateNumView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// The update row and the link row are matched by view id, while the menu button is matched
		// by reference.
		if (id == R.id.check_update_ln)
		{
			Intent intent = new Intent(this, UpdateActivity.class);
			startActivity(intent);
		}
		else if (btn_menu == v)
		{
			Log.i("VENDOR", "Click btn_menu and go to menuWindow");
			// A new popup is built on each click, and its dismiss listener puts back the normal
			// menu icon.
			menuWindow = new SettingsMenuPopupWindow(this, 7);
			menuWindow.showAsDropDown(findViewById(R.id.control_actionbar));
			menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					btn_menu.setImageResource(R.drawable.btn_menu_normal);
				}

			});
		}else if (id == R.id.link_type_ln) {
			Intent intent = new Intent(SettingsActivity.this,
					AudioInputSwitchActivity.class);
			startActivityForResult(intent, AUDIOREQUESTCODE);
		}
	}

	@Override
	public void onRememberInfoFinished() {
	}

	public void showSourceSwitchText(int num) {
		if (num == 0) {
			mLinkTypeTv.setText(getString(R.string.link_in));
		} else if(num == 1){
			mLinkTypeTv.setText(getString(R.string.bluetooth));
		} else {
			mLinkTypeTv.setText("");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for this request code is handled; when the extra is missing, neither
		// the label nor the service is changed.
		if (requestCode == AUDIOREQUESTCODE && resultCode == Activity.RESULT_OK) {
			if (data.hasExtra("audioSourceSwitchNum")) {
				int audioSourceSwitchNum = data.getIntExtra(
						"audioSourceSwitchNum", -1);
				showSourceSwitchText(audioSourceSwitchNum);
				// The returned number updates the label first and is then sent to the service.
				speakerSer.setAudioSourceSwitchNum(audioSourceSwitchNum);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
