/*
 * Runs the first device search after the tips screen and hands any failure to RetrySearchActivity.
 * As in the retry screen, init starts ServiceManager and ConnectControl, and onDeviceConnect
 * routes classic devices to the scan task's handler and LE or dual devices to the manager. A ready
 * BLE transport stores the lamp details and starts QueryStatusThread, whose LED check ends either
 * in goToControlActivity or in gotoRetrySearch. onCreate also asks for the fine location
 * permission on API 23 and above, and a successful classic connection is recorded in
 * DeviceMonitorControl.
 */
package com.galnetia.stspeaker.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.galnetia.cloud.utils.Utils;
import com.galnetia.pulsea66.ActionHandler;
import com.galnetia.pulsea66.BLEDevice;
import com.galnetia.pulsea66.BLESqlite;
import com.galnetia.pulsea66.activity.ControlPannelActivity;
import com.galnetia.pulsea66.activity.RGBLightControlActivity;
import com.galnetia.pulsea66.remoting.transport.module.ble.uuid.GattUtils;
import com.galnetia.pulsea66.service.ServiceManager;
import com.galnetia.pulsea66.service.response.RespResult;
import com.galnetia.pulsea66.update.UpdateManager;
import com.galnetia.pulsea66.util.AppSession;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.manager.connect.activity.BaseConnectActivity;
import com.galnetia.stspeaker.scanmodule.ConnectCallback;
import com.galnetia.stspeaker.scanmodule.ConnectControl;
import com.galnetia.stspeaker.scanmodule.DeviceMonitorControl;

import java.util.LinkedList;
import java.util.UUID;

public class SearchAndConnectActivity extends BaseConnectActivity implements
		ConnectCallback, ServiceManager.OnTransportStatusChangedListener {
	/**
	 * Extra key under which the connected classic device is passed to LightControlPannelActivity.
	 */
	public static String INTENT_KEY = "currentConnectBluetooth2Device";
	protected static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Request code sent with the ACCESS_FINE_LOCATION request in checkBlePrivate.
	 */
	private static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 103;
	public ServiceManager mManager;
	public BluetoothDevice currentConnectBluetooth2Device;
	public ConnectControl connectControl;
	private QueryStatusThread mQueryThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_and_connect);
		// If Bluetooth is off, setup waits for btEnable, which calls the same init.
		if (isBtenable()) {
			init();
		}
		// The permission check runs whether or not Bluetooth is on, and the search does not wait
		// for the user's answer.
		checkBlePrivate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// connectControl is only created when Bluetooth was enabled
		if (connectControl != null) {
			connectControl.shutDown();
		}
	}

	private boolean isBtenable() {
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		return mAdapter != null && mAdapter.isEnabled();
	}

	private void init() {
		mManager = ServiceManager.getInstance(getApplicationContext());
		mManager.setOnTransportStatusChangedListener(this);

		if (mManager.initialize()) {
			mManager.start();
		}
		connectControl = new ConnectControl(this);
		connectControl.setConnectCallback(SearchAndConnectActivity.this);
		connectControl.startConnect();
	}
	
	
	public void checkBlePrivate(){
		// Android 6.0
		if (Build.VERSION.SDK_INT >= 23) {
			// Acts only while the permission is not yet granted. If a rationale is due, an
			// explanatory dialog is shown, and the request below is still issued immediately.
			if (ContextCompat.checkSelfPermission(SearchAndConnectActivity.this,
					Manifest.permission.ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(SearchAndConnectActivity.this,
						Manifest.permission.ACCESS_FINE_LOCATION)) {
					// 不再询问勾选框没有被点击并且用户拒绝了权限申请，则需要提示用户让其手动开启权限开关
					String tip = getString(R.string.ble_auth_tip);
					AlertDialog.Builder builder = new AlertDialog.Builder(SearchAndConnectActivity.this);
					builder.setMessage(tip);
					// The empty handler leaves the OK button only to close the dialog, which
					// AlertDialog does by default.
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				// 再次申请访问权限（或者第一次申请权限）
				ActivityCompat.requestPermissions(SearchAndConnectActivity.this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						REQUEST_CODE_ACCESS_COARSE_LOCATION);
			}
		}
	}
	

	@Override
	protected void connectBluetooth2DeviceFailed() {
		super.connectBluetooth2DeviceFailed();
		// After the base handling, rescans BLE for 5 * 1000 = 5000 ms; connectControl must already
		// exist from init.
		connectControl.getScanTask().scanBleDevice(5 * 1000l);
		return;
	}

	@TargetApi(18)
	@Override
	public void onDeviceConnect(boolean isSus, BluetoothDevice device) {
		// On success, a classic device is remembered and posted as a one-element list with what
		// 140. LE and dual devices connect by MAC address, and other types are ignored.
		if (isSus) {
			switch (device.getType()) {
			case BluetoothDevice.DEVICE_TYPE_CLASSIC:
				LinkedList<BluetoothDevice> mDeviceList = new LinkedList<BluetoothDevice>();
				mDeviceList.add(device);
				currentConnectBluetooth2Device = device;
				Message msg = new Message();
				msg.what = 140;
				msg.obj = mDeviceList;
				connectControl.getScanTask().getTargetHandler()
						.sendMessage(msg);
				break;
			case BluetoothDevice.DEVICE_TYPE_LE:
			case BluetoothDevice.DEVICE_TYPE_DUAL:
				mManager.connect(device.getAddress());
				break;
			}
		} else {
			// A failed search moves to the retry screen.
			gotoRetrySearch();
		}
	}

	@Override
	public void startConnect() {
	}

	@Override
	public void finishConnect() {
	}

	@Override
	public void onQueryDeviceInfoFinish() {
		Intent intent = new Intent();
		intent.setClass(SearchAndConnectActivity.this.getApplicationContext(),
				LightControlPannelActivity.class);
		intent.putExtra(INTENT_KEY, currentConnectBluetooth2Device);
		// Unlike the retry screen, this records the device as current in DeviceMonitorControl
		// before opening the control screen.
		DeviceMonitorControl.getInstance(this).setCurrentConnectedDevice(currentConnectBluetooth2Device);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBleTransportIsReady(final String address, final String name,
			final UUID serviceUUID) {
		Log.w("SearchAndConnect", address + "  :" + name);
		AppSession.clearRetryCount();
		AppSession.setLampAddress(getApplicationContext(), address);
		// Uses the last two address characters, so "AA:BB:CC:DD:EE:F1" becomes "Pulse F1".
		AppSession.setFakeName("Pulse "
				+ address.substring(address.length() - 2));

		// A name saved in the local database takes priority over the advertised name.
		BLEDevice device = BLESqlite.getSingleton(this).findDevice(address);
		if (device != null) {
			// 已经是塞尔镇灯
			AppSession.setLampName(device.getDeviceName());
		} else {
			// 还不是塞尔镇灯，不过也给了个默认
			AppSession.setLampName(name);
		}
		// Prevents a second status query while one is still running.
		if (mQueryThread == null || !mQueryThread.isAlive()) {
			mQueryThread = new QueryStatusThread(address, name, serviceUUID);
			mQueryThread.start();
		}
	}

	@Override
	public void onBleCannotFindService(String address, int state) {
	}

	@Override
	public void onBleIsPrepare(boolean prepare) {
	}

	@Override
	public void onBleConnectTimeout(String address) {
		// A timeout leaves this screen for the retry screen, which keeps searching there.
		gotoRetrySearch();
	}

	@Override
	public void onBleDisconnected(String address, boolean isBtClose,
			boolean isNeedRetry) {
		gotoRetrySearch();
	}

	/**
	 * Runs on QueryStatusThread. A 200 status means success, and a null first result ends the
	 * attempt silently. A non-200 status is retried up to three times, 80 ms apart; if one of them
	 * returns 200, the control screen opens directly without the action and firmware steps. If all
	 * three fail, the runnable disconnects and moves to the retry screen on the UI thread.
	 */
	private void getA66LedState(final String macAddress,
			final String deviceName, final UUID serviceUUID) {
		final Runnable runnableConnected = new Runnable() {

			@Override
			public void run() {
				Log.e("SearchAndConnect", "can't get A66 status !!");
				mManager.disableSubscription();
				mManager.disconnect();
				gotoRetrySearch();
			}
		};
		try {
			RespResult r = mManager.queryLed();
			if (r != null) {
				if (r.getStatus() != 200) {
					int tryCount = 3;
					boolean isConnected = false;
					for (int i = 1; i <= tryCount; i++) {
						Log.d("SearchAndConnect",
								"getA66LedState retry count : " + i);
						Thread.sleep(80);
						r = mManager.queryLed();
						if (r != null && r.getStatus() == 200) {
							isConnected = true;
							break;
						}
					}
					if (!isConnected) {
						runOnUiThread(runnableConnected);
					} else {
						finishLoading();
						goToControlActivity(serviceUUID, macAddress);
					}
				} else {
					finishLoading();
					ActionHandler.getInstance(this);
					// Logs the connect action through ActionHandler, which is first obtained with
					// this activity as context.
					ActionHandler.doAction(ActionHandler.ActionEnum.CONECT_TO_LAMP);
					Utils.runOnWorkThread(new Runnable() {

						@Override
						public void run() {
							Log.d("xxxxxx", macAddress + "   " + deviceName);
							// The firmware lookup reads the lamp address from AppSession, and
							// navigation waits until the lookup returns on the worker thread.
							UpdateManager.getInstance(
									SearchAndConnectActivity.this)
									.getLampFirmwareVersion(
											AppSession
													.getLampAddress(SearchAndConnectActivity.this),
											deviceName);
							goToControlActivity(serviceUUID, macAddress);
						}
					});

				}
			}

		} catch (InterruptedException e) {
			// An interrupt during a retry sleep ends the attempt with no navigation.
			e.printStackTrace();
		}
	}

	class QueryStatusThread extends Thread {

		private String macAddress;
		private String deviceName;
		private UUID serviceUUID;

		public QueryStatusThread(String macAddress, String name,
				UUID serviceUUID) {
			this.macAddress = macAddress;
			this.deviceName = name;
			this.serviceUUID = serviceUUID;
		}

		@Override
		public void run() {
			// Subscribes and waits one second before the first LED query.
			mManager.enableSubscription();
			try {
				Thread.sleep(1 * 1000l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getA66LedState(macAddress, deviceName, serviceUUID);
		}
	}

	@Override
	protected void btEnable() {
		init();
	}

	private void gotoRetrySearch() {
		// Finishing means the back button does not return to this screen.
		Intent intent = new Intent(this, RetrySearchActivity.class);
		startActivity(intent);
		finish();
	}

	protected void goToControlActivity(UUID serviceUUID, String macAddress) {
		// serviceUUID must not be null. RGB lamps get a scene-mode query with -1 before their
		// screen opens; an unknown UUID opens no screen, but finish still runs.
		if (serviceUUID.compareTo(GattUtils.RGB_SERVICE_ID) == 0) {
			// 获取RGB的颜色信息
			mManager.queryRGBSceneMode((byte) -1);
			Intent intent = new Intent(SearchAndConnectActivity.this,
					RGBLightControlActivity.class);
			intent.putExtra("macAddress", macAddress);
			startActivity(intent);
		} else if (serviceUUID.compareTo(GattUtils.A66_SERVICE_ID) == 0) {
			Intent intent = new Intent(SearchAndConnectActivity.this,
					ControlPannelActivity.class);
			intent.putExtra("macAddress", macAddress);
			startActivity(intent);
		}
		finish();
	}
}
