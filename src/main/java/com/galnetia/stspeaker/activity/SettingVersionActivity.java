/*
 * Shows the installed package's version name in a text view, and sets up a menu button that opens
 * a settings popup under the action bar, plus a row that opens a web page through a VIEW intent.
 * All setup runs once from onCreate through initLayout, after setContentView, because every
 * findViewById call needs the layout to exist first. An intent extra "RetrySearch" hides the menu
 * button, and short screens get a tighter bottom padding. Two private helpers read stored config
 * flags, keep them in fields and map them to checkbox drawables.
 */
package com.galnetia.stspeaker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.SLSmartSpeakerConfig;
import com.galnetia.stspeaker.listener.ConnectStateListener;
import com.galnetia.stspeaker.manager.connect.activity.BaseConnectActivity;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.widget.SettingsMenuPopupWindow;
import com.galnetia.stspeaker.widget.ThTextView;

public class SettingVersionActivity extends BaseConnectActivity implements ConnectStateListener{
	private Context mContext;
	private ThTextView printView;
	private LinearLayout mBottomView;
	private Button btn_menu;
	private SettingsMenuPopupWindow menuWindow;
	private RelativeLayout rt_web;
	private SLSpeakerService speakerSer = null;
	private boolean isFromRetrySearch = false;
	private boolean showWelcomeScreenvol;
	private boolean showBrightnessScreenvol;
	
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		speakerSer = SLSpeakerService.getInstance();
		setContentView(R.layout.activity_setting_version);
		// The application context is used only for the package manager and package name lookups in
		// initLayout.
		mContext = this.getApplicationContext();
		// The extra defaults to false when absent, so the menu button stays visible unless a
		// caller passes true.
		isFromRetrySearch = getIntent().getBooleanExtra("RetrySearch", false);
		initLayout();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("VENDOR", "SettingVersionActivity onDestroy");
    }
	private void initLayout() {
		PackageManager pm = mContext.getPackageManager();
		printView = (ThTextView) findViewById(R.id.tv_version_num);
		try {
			// Flags 0 asks for basic package info only; if the lookup throws, the stack trace is
			// printed and the text view keeps whatever text the layout gave it.
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);//得到了包的信息
			printView.setText(getString(R.string.version_num, pi.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.i("VENDOR", "Click btn_menu and go to menuWindow");
				// A new popup is built on every click, and the dismiss listener set after showing
				// restores the normal menu drawable.
				menuWindow = new SettingsMenuPopupWindow(SettingVersionActivity.this, 5);
		    	menuWindow.showAsDropDown(findViewById(R.id.control_actionbar));
		    	menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						btn_menu.setBackgroundResource(R.drawable.btn_menu_normal);
					}
		    	
		    	});
			}
		});
		if (isFromRetrySearch){
			// INVISIBLE keeps the button's space in the action bar, so the surrounding layout does
			// not shift.
			btn_menu.setVisibility(View.INVISIBLE);
		}
		
		rt_web = (RelativeLayout) findViewById(R.id.rt_web);
		rt_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// No component is set, so the system picks which installed app handles the
				// address.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://www.vendor.example");
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		
		mBottomView = (LinearLayout) findViewById(R.id.bottom_info);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int hight = dm.heightPixels;
		// heightPixels is the current display height in raw pixels, so a height of 480 gets the
		// padding and 481 does not; the padding of 10 is also in raw pixels, not dp.
		if(hight <= 480){
			int padding = 10;
			mBottomView.setPadding(padding, padding,
					padding, padding);
		}
	
	}
	
	private int getWelcomeScreemFlag(){
		// Stores the flag in the field as a side effect, then returns the selected checkbox
		// drawable when it is true and the normal one otherwise.
		showWelcomeScreenvol = SLSmartSpeakerConfig.showWelcomeScreenLabel();
		return (showWelcomeScreenvol == true)? R.drawable.iv_checkbox_selector : R.drawable.iv_checkbox_normal;
	}
	
	private int getBrightnessRememberFlag(){
		showBrightnessScreenvol = SLSmartSpeakerConfig.showRememberScreenLabel();
		return (showBrightnessScreenvol == true)? R.drawable.iv_checkbox_selector : R.drawable.iv_checkbox_normal;
	}

	
}
