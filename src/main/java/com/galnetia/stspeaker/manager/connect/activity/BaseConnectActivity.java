/*
 * Base activity that connects each screen to the shared SLSpeakerConnectManager and turns the
 * manager's callbacks into UI. onCreate registers the activity with the manager and builds a
 * loading dialog that cannot be cancelled. A search (init, then findSLSpeaker) runs behind that
 * dialog. It ends either in onQueryDeviceInfoFinish, which calls initUi, or in one of three error
 * dialogs. At most one of those dialogs is shown at a time. Subclasses fill in the empty hooks
 * such as initUi, searchDevice, refreshData and btEnable.
 */
package com.galnetia.stspeaker.manager.connect.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.activity.BaseActivity;
import com.galnetia.stspeaker.activity.LightControlPannelActivity;
import com.galnetia.stspeaker.activity.MainActivity;
import com.galnetia.stspeaker.activity.RetrySearchActivity;
import com.galnetia.stspeaker.activity.SearchAndConnectActivity;
import com.galnetia.stspeaker.listener.CommutionStateListener;
import com.galnetia.stspeaker.listener.ConnectStateListener;
import com.galnetia.stspeaker.listener.SearchDeviceListener;
import com.galnetia.stspeaker.listener.UiInitListener;
import com.galnetia.stspeaker.manager.AppManager;
import com.galnetia.stspeaker.manager.connect.SLSpeakerConnectManager;
import com.galnetia.stspeaker.manager.connect.service.BTConnectService;
import com.galnetia.stspeaker.widget.CommutionErrDialog;
import com.galnetia.pulsea66.view.LoadingDialog;
import com.galnetia.stspeaker.widget.LostBTDialog;
import com.galnetia.stspeaker.widget.SearchDeviceErrDialog;

import java.lang.ref.WeakReference;

public class BaseConnectActivity extends BaseActivity implements
		ConnectStateListener, BTConnectService.BTConnectListener, SearchDeviceListener,
		CommutionStateListener, UiInitListener {
	/**
	 * True while a search started from this class is running; findSpeakerFailure and
	 * onQueryDeviceInfoFinish clear it, and isAtuoConnectFinish returns its inverse.
	 */
	protected boolean mLoading = false;
	protected SLSpeakerConnectManager mSLConnectManager;
	/**
	 * Dialogs take this referent as their context and listener, and each show method returns early
	 * when it is cleared or finishing.
	 */
	private WeakReference<BaseConnectActivity> mWeakActivity;
	private LostBTDialog mControlerDialog;
	private SearchDeviceErrDialog mSearchDeviceErrDialog;
	private CommutionErrDialog commutionErrDialog;
	private AlertDialog mLoadingDialog;
	private Long mNowTime;
	private boolean isMnulOpenBT;
	/**
	 * Request code that routes the result of the system enable-Bluetooth prompt to
	 * onActivityResult.
	 */
	private int REQUEST_ENABLE_BT = 212121;
	/**
	 * Makes onBTStateChanged prompt only once; btEnable resets it after Bluetooth comes back on.
	 */
	private boolean isRunOff = false;
	/**
	 * Static, so every instance in the process shares the count; onLostCommutionFinished resets it
	 * to 0.
	 */
	private static int retryTimes= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWeakActivity = new WeakReference<BaseConnectActivity>(this);
		mLoadingDialog = new LoadingDialog(this, R.style.MyDialog);
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mSLConnectManager = SLSpeakerConnectManager.getInstance(this);
		mSLConnectManager.setCurrentActivity(this);
		// MainActivity skips init here, while every other subclass initialises the manager as soon
		// as it is created.
		if (!(this instanceof MainActivity)) {
			mSLConnectManager.init();
		}
		mNowTime = System.currentTimeMillis();
	}

	public void onBTStateChanged() {
		// Only these two screens react. The first call opens the enable prompt, and later calls do
		// nothing until btEnable clears isRunOff.
		if ((this instanceof LightControlPannelActivity || this instanceof RetrySearchActivity)
				&& !isRunOff) {
			btA2dpIsOff();
			isRunOff = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void startLoading() {
		// Posted to the UI thread so background callbacks can call it; it is skipped when the
		// activity is finishing and does nothing if the dialog is already up.
		runOnUiThread(new Runnable() {
			public void run() {
				if (isFinishing())
					return;
				if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
					mLoadingDialog.show();
				}
			}
		});

	}

	public void finishLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
		});

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Clears all dialogs before showing the loading one, and calls init before findSLSpeaker so
	 * the search starts from a fresh manager state.
	 */
	public void reFindDevice() {
		mLoading = true;
		dismissAllDialog();
		startLoading();
		mSLConnectManager.init();
		mSLConnectManager.findSLSpeaker();
	}

	private void dismissAllDialog() {
		// finishLoading is posted, so the loading dialog closes on a later UI-thread turn, while
		// the three dialogs below close right away.
		finishLoading();

		if (mControlerDialog != null && mControlerDialog.isShowing()) {
			mControlerDialog.dismiss();
		}

		if (mSearchDeviceErrDialog != null && mSearchDeviceErrDialog.isShowing()) {
			mSearchDeviceErrDialog.dismiss();
		}

		if (commutionErrDialog != null && commutionErrDialog.isShowing()) {
			commutionErrDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ENABLE_BT) {
			// Cancelling the prompt exits the app; any other result counts as Bluetooth enabled.
			// Code 10000 with RESULT_OK just finishes this activity.
			if (resultCode == RESULT_CANCELED) {
				AppManager.getAppManager().AppExit(this);
			} else {
				btEnable();
			}
		} else if (resultCode == RESULT_OK && requestCode == 10000) {
			finish();
		}
	}

	protected void btEnable() {
		isRunOff = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the shared manager so it stops dispatching to this destroyed activity.
		mSLConnectManager.removeActivity(this);
	}

	@Override
	public final void onLostBTFinished() {
		AppManager.getAppManager().AppExit(this);
	}

	@Override
	public void findSpeakerFailure() {
		mLoading = false;
		// Shuts the manager down before handing control to the subclass hook.
		mSLConnectManager.shutdown();
		connectBluetooth2DeviceFailed();

	}

	protected void connectBluetooth2DeviceFailed() {
		Log.w(getClass().getSimpleName(), "connect bluetooth2Device failed");
	}

	@Override
	public void findSpeakerSuccess() {

	}

	@Override
	public void connectDeviceError() {
		// The dialog is only posted, so shutdown runs before the dialog appears.
		showLostBTDialogOnUIThread();
		mSLConnectManager.shutdown();
	}

	@Override
	public void btA2dpIsOff() {
		isMnulOpenBT = true;
		Intent enableBtIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// The user's answer comes back through onActivityResult with REQUEST_ENABLE_BT.
		startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

	}

	protected void autoConnect() {
		// Three cases. If startup is complete, the UI is built at once. If it has not started, a
		// search begins. Otherwise nothing happens, and onQueryDeviceInfoFinish calls initUi
		// later.
		if (mSLConnectManager.isCompleteStartup()) {
			initUi();
		} else if (mSLConnectManager.isNotStart()) {
			mLoading = true;
			startLoading();
			mSLConnectManager.init();
			mSLConnectManager.findSLSpeaker();
		}
	}

	protected boolean isAtuoConnectFinish() {
		return !mLoading;
	}

	protected void initUi() {

	}

	@Override
	public void onQueryDeviceInfoFinish() {
		mLoading = false;
		// Runs on the UI thread. The loading dialog's dismissal is posted again, so it is queued
		// before initUi's effects show.
		runOnUiThread(new Runnable() {
			public void run() {
				finishLoading();
				initUi();
			}
		});
	}

	private void showLostBTDialogOnUIThread() {
		runOnUiThread(new Runnable() {
			public void run() {
				showLostBTDialog();
			}
		});
	}

	private void showLostBTDialog() {
		// Shared show pattern: return if already visible, close the other dialogs, stop if the
		// activity is gone, create the dialog once with this activity as listener, then show.
		if (mControlerDialog != null && mControlerDialog.isShowing()) {
			return;
		}
		dismissAllDialog();
		if ((mWeakActivity.get() == null)
				|| mWeakActivity.get().isFinishing())
			return;
		if (mControlerDialog == null) {
			mControlerDialog = new LostBTDialog(mWeakActivity.get(),
					R.style.MyDialog);
			mControlerDialog.setCanceledOnTouchOutside(true);
			mControlerDialog.setOnBTStateListener(mWeakActivity.get());
		}
		if (!mControlerDialog.isShowing()) {
			mControlerDialog.show();
		}
	}

	public void showSearchDeviceErrDialogOnUIThread() {
		runOnUiThread(new Runnable() {
			public void run() {
				showSearchDeviceErrDialog();
			}
		});
	}

	private void showSearchDeviceErrDialog() {
		if (mSearchDeviceErrDialog != null && mSearchDeviceErrDialog.isShowing()) {
			return;
		}
		dismissAllDialog();
		if ((mWeakActivity.get() == null)
				|| mWeakActivity.get().isFinishing())
			return;
		if (mSearchDeviceErrDialog == null) {
			mSearchDeviceErrDialog = new SearchDeviceErrDialog(mWeakActivity.get(),
					R.style.MyDialog);
			mSearchDeviceErrDialog.setCanceledOnTouchOutside(true);
			mSearchDeviceErrDialog.setOnSearchDeviceListener(mWeakActivity.get());

		}
		if (!mSearchDeviceErrDialog.isShowing()) {
			mSearchDeviceErrDialog.show();
		}
	}

	protected void showCommuctionIOErrorOnUIThread() {
		runOnUiThread(new Runnable() {
			public void run() {
				showCommuctionIOError();
			}
		});
	}

	// MainActivity searches again once before the error dialog is shown.
	private boolean firstStartupRetry() {
		// The match is on the exact class name, so a subclass of MainActivity gets no retry.
		// Example: first IO error in MainActivity, retryTimes 0 < 1, so searchDevice runs,
		// retryTimes becomes 1 and true is returned with no dialog; a second error returns false.
		boolean retried = false;
		if (getClass().getName().equals(MainActivity.class.getName())) {
			if (retryTimes < 1) {
				retried = true;
				searchDevice();
				retryTimes++;
			}
		}
		return retried;
	}

	protected void searchDevice() {

	}

	private void showCommuctionIOError() {
		// Only when no retry happened does the communication error dialog follow the same show
		// pattern as the other two.
		if (!firstStartupRetry()) {
			Log.e("LUMORA", "****ERROR!! Conmmuction error!");
			if (commutionErrDialog != null && commutionErrDialog.isShowing()) {
				return;
			}
			dismissAllDialog();
			if ((mWeakActivity.get() == null)
					|| mWeakActivity.get().isFinishing())
				return;
			if (commutionErrDialog == null) {
				commutionErrDialog = new CommutionErrDialog(mWeakActivity.get(),
						R.style.MyDialog);
				commutionErrDialog.setCanceledOnTouchOutside(true);
				commutionErrDialog.setOnCommutionListener(mWeakActivity.get());;
			}
			if (!commutionErrDialog.isShowing()) {
				commutionErrDialog.show();
			}
		}

	}

	@Override
	public void onSearchDialogDeviceFinished(int arg) {
		// Choice 1 searches again behind the loading dialog without setting mLoading; any other
		// value exits the app.
		if (arg == 1) {
			startLoading();
			mSLConnectManager.init();
			mSLConnectManager.findSLSpeaker();
		} else {
			AppManager.getAppManager().AppExit(this);
		}
	}

	@Override
	public void onLostCommutionFinished(int arg) {
		// Choice 1 opens the search screen as a new task, clearing the activities above it, and
		// resets retryTimes so MainActivity gets its one retry again. Any other value exits.
		if (arg == 1) {
			Intent intent = new Intent(getApplicationContext(),
					SearchAndConnectActivity.class);
			intent.putExtra("type", "pulse");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			retryTimes = 0;
		} else {
			AppManager.getAppManager().AppExit(this);
		}

	}

	@Override
	public void refreshUI() {
		// Rebuilds the UI first, then reloads data; both are subclass hooks.
		initUi();
		refreshData();
	}

	public void refreshData() {

	}
}
