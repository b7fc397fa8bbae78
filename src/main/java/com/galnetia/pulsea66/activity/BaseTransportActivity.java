/*
 * Drives a Bluetooth LE lamp connection through the shared ServiceManager, with this activity
 * registered as its transport listener. onBleIsPrepare either asks the user to enable Bluetooth or
 * starts a scan. The scan callback then connects to the remembered lamp, or to the only device
 * found, or opens the scan screen. When the transport is ready, session data is stored and a
 * QueryStatusThread enables subscription, polls the LED status and opens the control activity that
 * matches the service UUID. Disconnect callbacks stop that thread and then reinitialize, retry or
 * call a subclass hook.
 */
package com.galnetia.pulsea66.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galnetia.cloud.utils.Utils;
import com.galnetia.pulsea66.ActionHandler;
import com.galnetia.pulsea66.BLEDevice;
import com.galnetia.pulsea66.BLESqlite;
import com.galnetia.pulsea66.remoting.transport.module.ble.uuid.GattUtils;
import com.galnetia.pulsea66.service.ServiceManager;
import com.galnetia.pulsea66.service.response.RespResult;
import com.galnetia.pulsea66.update.UpdateManager;
import com.galnetia.pulsea66.util.AppSession;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.activity.RetrySearchActivity;
import com.galnetia.stspeaker.activity.SearchAndConnectActivity;
import com.galnetia.stspeaker.listener.CommutionStateListener;
import com.galnetia.stspeaker.manager.AppManager;
import com.galnetia.stspeaker.widget.CommutionErrDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BaseTransportActivity extends BaseActivity implements
		ServiceManager.OnTransportStatusChangedListener {
	private final static String TAG = BaseTransportActivity.class
			.getSimpleName();
	/**
	 * Request code for the Bluetooth enable intent sent in onBleIsPrepare, matched again in
	 * onActivityResult.
	 */
	protected final static int REQUEST_ENABLE_BT = 1;

	protected ServiceManager mManager;
	protected boolean mIsShutdown;
	/**
	 * At most one live query thread is kept. onBleTransportIsReady starts one only when none is
	 * alive, and onBleDisconnected interrupts and clears it.
	 */
	private QueryStatusThread mQueryThread;
	protected static final int REQUEST_SCAN_DEVICE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mManager = ServiceManager.getInstance(getApplicationContext());
		// onResume repeats this call, so an activity coming back to the front registers itself
		// again on the instance shared through getInstance.
		mManager.setOnTransportStatusChangedListener(this);
	}

	protected void start() {
		// The manager is started only when initialize reports success; otherwise nothing happens
		// here.
		if (mManager.initialize()) {
			mManager.start();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ENABLE_BT) {
			// A refused Bluetooth request broadcasts A66_COMPLETE and closes every activity held
			// by mTask. Any other result retries start().
			if (resultCode == Activity.RESULT_CANCELED) {
				Intent a66 = new Intent("A66_COMPLETE");
				sendBroadcast(a66);
				mTask.finishAllActivity();
			} else {
				start();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void onResume() {
		super.onResume();
		mManager.setOnTransportStatusChangedListener(this);
	}

	/**
	 * Runs on QueryStatusThread. Status 200 counts as success. A null first response returns at
	 * once, with no retry and no teardown.
	 */
	private void getA66LedState(final String macAddress,
			final String deviceName, final UUID serviceUUID) {
		try {
			RespResult ledResp = mManager.queryLed();
			if (ledResp == null) {
				return;
			}
			if (ledResp.getStatus() == 200) {
				finishLoading();
				ActionHandler.getInstance(this);
				ActionHandler.doAction(ActionHandler.ActionEnum.CONECT_TO_LAMP);
				// Only a first-try success fires the CONECT_TO_LAMP action and hands the remaining
				// work to a work thread. The retry path below does the same steps inline on the
				// query thread, without that action.
				Utils.runOnWorkThread(new Runnable() {

					@Override
					public void run() {
						Log.d("xxxxxx", macAddress + "   " + deviceName);
						sendBroadcast(new Intent(
								ControlPannelActivity.BLECONTROLFINISH));
						UpdateManager.getInstance(BaseTransportActivity.this)
								.getLampFirmwareVersion(
										AppSession
												.getLampAddress(BaseTransportActivity.this),
										deviceName);
						goToControlActivity(serviceUUID, macAddress);
					}
				});
			} else {
				// Up to three more queries, each after an 80 ms sleep, so failure costs at least
				// 240 ms beyond the earlier 1000 ms pause. A null retry response counts as a
				// failed attempt.
				for (int times = 1; times <= 3; times++) {
					Log.d(TAG, "getA66LedState retry count : " + times);
					Thread.sleep(80);
					RespResult retryResp = mManager.queryLed();

					if (retryResp != null) {
						if (retryResp.getStatus() == 200) {
							finishLoading();
							sendBroadcast(new Intent(
									ControlPannelActivity.BLECONTROLFINISH));
							UpdateManager.getInstance(BaseTransportActivity.this).getLampFirmwareVersion(
									AppSession.getLampAddress(BaseTransportActivity.this), deviceName);
							goToControlActivity(serviceUUID, macAddress);
							return;
						}
					}
				}
				// After all retries fail, teardown runs on the UI thread, disabling subscription
				// before disconnecting.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Log.e(TAG, "can't get A66 status !!");

						mManager.disableSubscription();
						mManager.disconnect();
						toShowScanDevice();
					}
				});
			}
		} catch (InterruptedException e) {
			// An interrupt during a retry sleep, as onBleDisconnected sends, ends the query
			// without teardown.
			e.printStackTrace();
		}
	}

	@Override
	public void onBleTransportIsReady(String address, String name,
			UUID serviceUUID) {
		Log.d(TAG, "onBleTransportIsReady address is [" + address + "]");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startLoading();
				Log.w("loadingstart", "3333333");
			}
		});
		AppSession.clearRetryCount();
		AppSession.setLampAddress(getApplicationContext(), address);
		// The fake name uses the last two address characters, so an address ending in "E:F1" gives
		// "Pulse F1". The address must be at least two characters long.
		AppSession.setFakeName("Pulse " + address.substring(address.length()-2));
		// A name stored in BLESqlite for this address takes precedence over the advertised name.
		BLEDevice device = BLESqlite.getSingleton(this).findDevice(address);
		if(device!= null){
			AppSession.setLampName(device.getDeviceName());
		}else{
			AppSession.setLampName(name);
		}
		// Repeated ready callbacks while a query is still running do not start a second thread.
		if (mQueryThread == null || !mQueryThread.isAlive()) {
			mQueryThread = new QueryStatusThread(address, name, serviceUUID);
			mQueryThread.start();
		}
	}

	@Override
	public void onBleConnectTimeout(String address) {
		Log.w(TAG, "on ble connect is timeout");

		// A timeout only disables subscription; the loading indicator is left as it is.
		mManager.disableSubscription();
	}

	@Override
	public void onBleCannotFindService(String address, int state) {
		Log.w(TAG, "on ble can't find service: state is [" + state + "]");
		// For states 129 and 133, loading is stopped only when AppSession reports no retry for
		// this address. Every other state sends the user to the scan screen.
		if (state == 129 || state == 133) {
			boolean underRetry = AppSession.isUnderRetry(address);
			Log.w(TAG, "on ble can't find service: underRetry is ["
					+ underRetry + "]");
			if (!underRetry) {
				finishLoading();
			}
		} else {
			toShowScanDevice();
		}
	}

	@Override
	public final void onBleIsPrepare(boolean prepare) {
		Log.d(TAG, "onBleIsPrepare prepare is " + prepare);
		if (!prepare) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The user's answer returns through onActivityResult, which calls start() again.
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			onBleIsStart();
		}
	}

	/**
	 * Subclasses can override this to replace the default scan-and-connect step.
	 */
	public void onBleIsStart() {
		clearDeviceNameCacheAndConnect();
	}

	private void clearDeviceNameCacheAndConnect() {
		Log.d(TAG, "clearDeviceNameCacheAndConnect");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startLoading();
			}
		});
		// Passing true starts the scan; the callback stops it with false once the remembered lamp
		// is seen.
		mManager.scanDevice(mClearDeviceNameCacheCallback, true);
	}

	/**
	 * Only the address is passed to the manager.
	 */
	private void connectDevice(String address,String name) {
		Log.d(TAG, "connectDevice address [" + address + "]");
		mManager.connect(address);
	}

	/**
	 * Every result is posted to the UI thread, so isfind and devices are read and written only
	 * there.
	 */
	private final BluetoothAdapter.LeScanCallback mClearDeviceNameCacheCallback = new BluetoothAdapter.LeScanCallback() {
		private volatile boolean isfind = false;
		private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String sessionAddress = AppSession.getLampAddress(BaseTransportActivity.this);
					if (device != null) {
						// With auto-connect remembered and the session address seen, the scan
						// stops and that address is connected at once, discarding collected
						// devices.
						if (AppSession.getRememberAuto(getApplicationContext())
								&&(sessionAddress != null&& device.getAddress().equals(sessionAddress))) {
							devices.clear();
							isfind = true;
							mManager.scanDevice(mClearDeviceNameCacheCallback,false);
							connectDevice(AppSession.getLampAddress(BaseTransportActivity.this), AppSession.getLampName());
						}  else {
								// Other devices are collected once each, and isfind records that
								// something was seen.
								isfind = true;
								if (!devices.contains(device)) {
									devices.add(device);
								}
								Log.e(TAG, "添加设备     " + device);
							}
						}else {
							// A null device is treated as the end of a scan pass: loading stops,
							// and an empty pass opens the scan screen. After a pass with results,
							// isfind is reset and the list is used only when rssi equals -100.
							// With one device it is connected directly; with two or more the scan
							// screen opens. Either way the list is then cleared.
							finishLoading();
							if (!isfind) {
								Log.e(TAG, "unfind!!");
								toShowScanDevice();
								isfind = false;
							} else {
								isfind = false;
								if (rssi == -100 && devices != null) {
									if (devices.size() != 0) {
										Log.e(TAG, "读取设备     "+ devices);
										if (devices.size() == 1) {
											mManager.connect(devices.get(0).getAddress());
											Log.e(TAG ,"搜索到的设备1个设备"+devices.get(0).getName());
										} else if (devices.size() >= 2) {
											toShowScanDevice();
											Log.e(TAG,"搜索到的设备2个以上设备");
										}
										devices.clear();
									}
								}
							}
						}
					}
			});
		}
	};

	/**
	 * Carries the ready callback's address, name and service UUID into getA66LedState. The 1000 ms
	 * pause gives the subscription time before the first LED query.
	 */
	class QueryStatusThread extends Thread {
		private String macAddress;
		private String deviceName;
		private UUID serviceUUID;

		public QueryStatusThread(String address, String name, UUID serviceUUID) {
			macAddress = address;
			deviceName = name;
			this.serviceUUID = serviceUUID;
		}

		@Override
		public void run() {
			// Subscription is enabled before the one-second pause, so the first LED query comes
			// 1000 ms after it. An interrupt during the pause is logged and ends the thread
			// without a query.
			mManager.enableSubscription();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				return;
			}
			getA66LedState(macAddress, deviceName, serviceUUID);

		}

	}

	/**
	 * Hook for subclasses, called when a disconnect needs no retry and Bluetooth is still on; the
	 * default does nothing.
	 */
	protected void onBleIsDisconnected(String address) {

	}

	protected void retry(String address) {
		// getClass() gives the runtime subclass, so any class whose name contains "PulseActivity"
		// gives up at once and goes to the scan screen. Other activities reconnect while
		// AppSession allows retries. Otherwise they clear the stored address, open
		// RetrySearchActivity and broadcast finish intents to the control screens.
		if ((getClass().getName()).contains("PulseActivity")) {
			Log.e(TAG, "getClass().getName()");
			finishLoading();
			mManager.disconnect();
			toShowScanDevice();
		} else {
			if (AppSession.underRetry(address)) {
				mManager.connect(address);
				startLoading();
				Log.w("loadingstart", "111111");
			} else {
				finishLoading();
				AppSession.setLampAddress(this, null);
				mManager.disconnect();
				Intent intent = new Intent(BaseTransportActivity.this,	RetrySearchActivity.class);
				startActivity(intent);
				finish();
				sendBroadcast(new Intent(RetryFailActvity.LIGHTCONTROLPANNEL_FINISH));
				sendBroadcast(new Intent(ControlPannelActivity.BLECONTROLFINISH));
			}
		}
	}

	@Override
	public final void onBleDisconnected(String address, boolean isBtClose,
			boolean isNeedRetry) {
		Log.d(TAG, "onBleDisconnected address is " + address + " bt close is "
				+ isBtClose + " need retry is " + isNeedRetry);
		// Subscription is disabled and the query thread interrupted first, so a pending sleep or
		// retry loop stops before any reconnect.
		mManager.disableSubscription();
		if (mQueryThread != null && mQueryThread.isAlive()) {
			mQueryThread.interrupt();
			mQueryThread = null;
		}
		// Bluetooth turned off leads to reinitializing the manager. Otherwise a retry or the
		// subclass hook is chosen by isNeedRetry.
		if (isBtClose) {
			finishLoading();
			mManager.initialize();
		} else {
			if (isNeedRetry) {
				Log.d("BaseTransportActivity", "is need retry");
				retry(address);
			} else {
				onBleIsDisconnected(address);
			}
		}
	}

	/**
	 * serviceUUID must be non-null. An RGB service opens RGBLightControlActivity and an A66
	 * service opens ControlPannelActivity, each with the MAC address as an extra. Any other UUID
	 * starts nothing, yet the activity still finishes when canFinish allows.
	 */
	protected void goToControlActivity(UUID serviceUUID, String macAddress) {
		Intent intent = null;
		if (serviceUUID.compareTo(GattUtils.RGB_SERVICE_ID) == 0) {
			intent = new Intent(this, RGBLightControlActivity.class);
			intent.putExtra("macAddress", macAddress);
			startActivity(intent);
		} else if (serviceUUID.compareTo(GattUtils.A66_SERVICE_ID) == 0) {
			intent = new Intent(this, ControlPannelActivity.class);
			intent.putExtra("macAddress", macAddress);
			startActivity(intent);
		}
		if (canFinish()) {
			finish();
		}
	}

	protected void checkGatt(RespResult respResult,
			final BaseTransportActivity activity) {
		// Only statuses 421 and 400 show the error dialog; any other status does nothing, and
		// respResult must be non-null. A dialog answer of 1 reopens the search screen with type
		// "pulse", clearing activities above it, and finishes the given activity. Any other answer
		// exits the app.
		if (respResult.getStatus() == 421 || respResult.getStatus() == 400) {
			CommutionErrDialog errDialog = new CommutionErrDialog(activity,
					R.style.MyDialog);
			errDialog
					.setOnCommutionListener(new CommutionStateListener() {

						@Override
						public void onLostCommutionFinished(int arg) {
							if (arg == 1) {
								Intent intent = new Intent(
										getApplicationContext(),
										SearchAndConnectActivity.class);
								intent.putExtra("type", "pulse");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								activity.finish();
							} else {
								AppManager
										.getAppManager()
										.AppExit(getApplicationContext());
							}
						}
					});
			errDialog.show();
		}
	}

}
