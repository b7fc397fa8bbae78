/*
 * Shared base for the app's screens. It tracks each activity in ActivityTask, owns a loading
 * dialog that cannot be cancelled, supports pressing back twice to exit, and sends an upload
 * broadcast when a screen stops while the app is not in the foreground. It also registers a
 * Bluetooth state receiver; the static REGISTER_STATE flag ensures only the first activity created
 * registers it, and that activity unregisters it when destroyed.
 */
package com.galnetia.pulsea66.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.galnetia.pulsea66.R;
import com.galnetia.pulsea66.util.ActivityTask;
import com.galnetia.pulsea66.view.LoadingDialog;
import com.galnetia.stspeaker.activity.SearchAndConnectActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class BaseActivity extends AndBaseActivity {

	private static final String TAG = BaseActivity.class.getSimpleName();
	private boolean mIsQuitAcitivity = false;
	private long mFirstTime = 0;

	public static final String speakerDeviceName = "C01-BR30";
	/**
	 * Shared by all instances; true while some activity holds the Bluetooth receiver registration,
	 * and cleared only by that activity.
	 */
	public static boolean REGISTER_STATE = false;

	/**
	 * 加载框Dialog对象
	 */
	private AlertDialog mLoadingDialog;

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added here and removed in onDestroy, so ActivityTask holds the activity for its whole
		// lifetime.
		mTask.addActivity(this);

		// Neither back nor an outside touch can cancel it, so it closes only through
		// finishLoading(), which onDestroy also calls.
		mLoadingDialog = new LoadingDialog(this, R.style.a66_dialog);
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mWeakActivity = new WeakReference<Activity>(this);

		Log.d(TAG, this.getClass().getSimpleName() + " is onCreate:" + this);

		// Only the first activity to get here registers, and only that one sets hasRegistReceiver,
		// so only it will unregister later.
		if (!REGISTER_STATE) {
			Log.e(TAG, "registerBluetoothStateChangeReceiver      ");
			registerBluetoothStateChangeReceiver();
			REGISTER_STATE = true;
			hasRegistReceiver = true;

		}
	}

	private WeakReference<Activity> mWeakActivity;

	/**
	 * 开启全局的加载框
	 */
	protected void startLoading() {
		// isDestroyed() stops the dialog from being shown on an activity that is already
		// destroyed.
		if (mLoadingDialog != null && !mLoadingDialog.isShowing() && !isDestroyed()) {
			mLoadingDialog.show();
		}

	}

	protected void finishLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected boolean hasShowLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Subclasses call this to turn on the double-back-press exit in onKeyUp.
	 */
	protected void regiestQuit() {
		mIsQuitAcitivity = true;
	}

	protected void unregiestQuit() {
		mIsQuitAcitivity = false;
	}

	protected boolean canFinish() {
		return true;
	}

	/**
	 * 进行设备扫描界面跳转
	 */
	protected void toShowScanDevice() {
		finishLoading();
		// Navigates only while this activity is still alive. REORDER_TO_FRONT brings an existing
		// ChangeLampActivity forward instead of stacking a new one, and just_scan is passed as
		// true.
		if (mWeakActivity != null && mWeakActivity.get() != null && !mWeakActivity.get().isFinishing()
				&& !mWeakActivity.get().isDestroyed()) {
			Intent intent = new Intent(this, ChangeLampActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("just_scan", true);
			startActivity(intent);
		}
	}

	/**
	 * Set by the field initializer, so it is ready before onCreate calls addActivity.
	 */
	protected ActivityTask mTask = ActivityTask.getInstance();

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(TAG, this.getClass().getSimpleName() + " is onResume:" + this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.d(TAG, this.getClass().getSimpleName() + " is onNewIntent:" + this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.d(TAG, this.getClass().getSimpleName() + " is onPause:" + this);
	}

	@Override
	protected void onStop() {

		// Checked before super.onStop(); when another app has taken the foreground, the upload
		// broadcast is sent.
		if (!isAppOnForeground()) {
			// 发送广播
			Intent intent = new Intent("com.com.galnetia.cloud.action.UPLOAD");
			sendBroadcast(intent);

		}
		super.onStop();

		Log.d(TAG, this.getClass().getSimpleName() + " is onStop:" + this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d(TAG, this.getClass().getSimpleName() + " is onDestroy:" + this);
		finishLoading();
		
		mTask.removeActivity(this);
		
		// Only the activity that registered clears the shared flag, which lets the next activity
		// created register again.
		if (hasRegistReceiver) {
			REGISTER_STATE = false;
			unregisterBluetoothStateChangeReceiver();
			Log.e(TAG, "unregisterBluetoothStateChangeReceiver      ");

		}
	}

	protected void exitApp() {

		mTask.AppExit(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("T", this.getClass().getSimpleName() + " A66 onKeyUp");
		if (mIsQuitAcitivity) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				// A back release more than 2000 ms after the last recorded one shows a hint,
				// records the time and consumes the event. A second release within 2000 ms calls
				// exitApp() and then passes the event on to super. mFirstTime starts at 0, so the
				// first press always shows the hint.
				long secondTime = System.currentTimeMillis();

				if (secondTime - mFirstTime > 2000) {
					Toast.makeText(this, R.string.backkey_again, Toast.LENGTH_SHORT).show();
					mFirstTime = secondTime;
					return true;
				} else {
					exitApp();
				}
			}
			return super.onKeyUp(keyCode, event);
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	private boolean hasRegistReceiver = false;
	/**
	 * 注册蓝牙状态变化广播接收器
	 */
	private void registerBluetoothStateChangeReceiver() {

		IntentFilter interF = new IntentFilter();
		interF.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Added as a raw action string next to ACTION_STATE_CHANGED.
		interF.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
		Log.d(TAG, "registerBluetoothStateChangeReceiver" + " baseactivity A66");
		registerReceiver(bluetoothStateListener, interF);
	}

	private BroadcastReceiver bluetoothStateListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only logs the action; state changes trigger no other work here.
			String action = intent.getAction();
			Log.e(TAG, "action      " + action);
			
		}
	};

	/**
	 * 注销蓝牙状态变化广播接收器
	 */
	private void unregisterBluetoothStateChangeReceiver() {
		if (bluetoothStateListener != null) {
			Log.d(TAG, "unregisterBluetoothStateChangeReceiver" + " baseactivity A66");
			unregisterReceiver(bluetoothStateListener);
		}
	}

	/**
	 * Scans the running processes for one whose name matches this package and whose importance is
	 * foreground. A null list or any exception gives false.
	 */
	public boolean isAppOnForeground() {
		boolean isAppRunningForegroundState = false;

		try {
			ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(Context
					.ACTIVITY_SERVICE);
			String packageNameString = getApplicationContext().getPackageName();

			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			if (appProcesses == null) {
				return false;
			}
			final String packageName = packageNameString;
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager
						.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isAppRunningForegroundState = true;
					break;
				}

			}
		} catch (Exception e) {
			return isAppRunningForegroundState;
		}
		return isAppRunningForegroundState;
	}
}
