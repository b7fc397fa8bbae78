/*
 * Base activity that registers each instance with AppManager in onCreate and removes it in
 * onDestroy, which lets AppManager.finishAllActivity close every screen. Subclasses can turn on a
 * press-back-twice-to-quit rule. onStop sends an upload broadcast when the app no longer has a
 * foreground process.
 */
package com.galnetia.stspeaker.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.galnetia.pulsea66.activity.AndBaseActivity;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.manager.AppManager;

import java.util.Iterator;
import java.util.List;

/**    
 * 自定义类，继承自AndBaseActivity，主要用于BaseActivity中放一些通用的数据与方法
 * 	
 */
public class BaseActivity extends AndBaseActivity {

	protected LayoutInflater inflater;

	protected Context mContext;
	
	protected int screenWidth;
	protected int screenHeight;
	
	/**
	 * Enables the double-back exit that onKeyUp checks, and unregiestQuit disables it.
	 */
	protected void regiestQuit(){
		mIsQuitAcitivity = true;
	}
	protected void unregiestQuit(){
		mIsQuitAcitivity = false;
	}
	private boolean mIsQuitAcitivity = false;
	
	private long mFirstTime = 0;
	/**
	 * With quitting enabled, a back press more than 2000 ms after the last recorded one shows a
	 * toast, records its time and is consumed. For example, presses at 10000 ms and 11500 ms are
	 * 1500 ms apart, so the second finishes the activity and still passes the key to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("T", this.getClass().getSimpleName() + " C01 key back");

		if (mIsQuitAcitivity) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				long mSecondTime = System.currentTimeMillis();
				if (mSecondTime - mFirstTime > 2000) { // 如果两次按键时间间隔大于2000毫秒，则不退出
					Toast.makeText(this, R.string.backkey_again, Toast.LENGTH_SHORT).show();
					mFirstTime = mSecondTime;// 更新mFirstTime
					return true;
				} else {
					finish();
				}
			}
			return super.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is stored here for onStop's broadcast.
		mContext = getApplicationContext();	
		//向堆棧中注册Ｃｌａｓｓ
		AppManager.getAppManager().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		AppManager.getAppManager().removeActivityFromStack(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}
	
	@Override
	protected void onStop() {
		// Runs on every activity stop, but broadcasts only when no process of this package is in
		// the foreground.
		if (!isAppOnForeground()) {
			//发送广播触发
			Intent broadcastIntent = new Intent("com.com.galnetia.cloud.action.UPLOAD");
			mContext.sendBroadcast(broadcastIntent);
		}
		super.onStop();
	}
	
	/**
	 * Scans the running processes for one named after the package with foreground importance. A
	 * null list or any exception yields false.
	 */
	public boolean isAppOnForeground() {
		boolean isOnForeground = false;
		try {
		ActivityManager activityManager =
		(ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses =
		activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return isOnForeground;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) &&
			appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			    isOnForeground = true;
				break;
			}
		}
		} catch (Exception e) {
		
		}
		return isOnForeground;
	}
	

}
