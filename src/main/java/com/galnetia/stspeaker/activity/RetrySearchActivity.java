/*
 * Repeats the device search after an earlier search failed, and stays on this screen until a lamp
 * is reached. onCreate clears the device list and, if Bluetooth is on, init starts ServiceManager
 * and ConnectControl scanning. onDeviceConnect sends classic devices to the scan task's handler
 * and connects LE or dual devices through the manager; failure, timeout and disconnect all call
 * reSearch. When the BLE transport is ready, the lamp details go into AppSession and a
 * QueryStatusThread checks the LED status before goToControlActivity opens the screen that matches
 * the service UUID.
 */
package com.galnetia.stspeaker.activity;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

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
import com.galnetia.stspeaker.widget.RetrySearchPopupWindow;

import java.util.LinkedList;
import java.util.UUID;

public class RetrySearchActivity extends BaseConnectActivity implements View.OnClickListener,
		ConnectCallback, ServiceManager.OnTransportStatusChangedListener {
	/**
	 * Extra key under which the classic device is passed to LightControlPannelActivity.
	 */
	public static String INTENT_KEY = "currentConnectBluetooth2Device";
	protected static final int REQUEST_ENABLE_BT = 1;
	protected ServiceManager mManager;
	protected BluetoothDevice currentConnectBluetooth2Device;
	protected ConnectControl connectControl;
	private RetrySearchPopupWindow retrySearchPopupWindow;
	private LinearLayout goto_tips;
	/**
	 * At most one query thread runs at a time; onBleTransportIsReady checks whether it is still
	 * alive.
	 */
	private QueryStatusThread mQueryThread;
	private Button menu_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retry_search);
		// Clears devices kept from the earlier search before scanning starts again.
		DeviceMonitorControl.getInstance(this).clearDeviceList();
		initView();
		// If Bluetooth is off, setup waits for btEnable, which runs the same init.
		if (isBtenable()) {
			init();
		}
	}

	private void initView() {
		goto_tips = (LinearLayout) findViewById(R.id.goto_tips);
		goto_tips.setOnClickListener(this);
		
		menu_img = (Button) findViewById(R.id.menu_img);
		menu_img.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_img:
			showMenuPopWindow();
			break;
		case R.id.goto_tips:
			// Leaves the retry loop: the tips screen's buttons lead back to
			// SearchAndConnectActivity.
			Intent intent = new Intent(RetrySearchActivity.this, GalnetiaTipsActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	private void showMenuPopWindow() {
		retrySearchPopupWindow = new RetrySearchPopupWindow(RetrySearchActivity.this);
		retrySearchPopupWindow.showAsDropDown(null);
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
		// The default adapter is null on devices without Bluetooth.
		return mAdapter != null && mAdapter.isEnabled();
	}

	private void init() {
		mManager = ServiceManager.getInstance(getApplicationContext());
		// The listener is registered before initialize and start, so transport callbacks reach
		// this activity. start runs only if initialize returned true, while ConnectControl is
		// created either way.
		mManager.setOnTransportStatusChangedListener(this);

		if (mManager.initialize()) {
			mManager.start();
		}
		connectControl = new ConnectControl(this);
		connectControl.setConnectCallback(RetrySearchActivity.this);
		connectControl.startConnect();
	}

	@Override
	protected void connectBluetooth2DeviceFailed() {
		super.connectBluetooth2DeviceFailed();
		// After the base handling, scans BLE devices again for 5 * 1000 = 5000 ms; this relies on
		// init having created connectControl.
		connectControl.getScanTask().scanBleDevice(5 * 1000l);
		return;
	}

	private void reSearch() {
		connectControl.startConnect();
	}

	@TargetApi(18)
	@Override
	public void onDeviceConnect(boolean isSus, BluetoothDevice device) {
		// On success, a classic device is recorded for onQueryDeviceInfoFinish and sent as a
		// one-element list in a message with what 140. LE and dual devices connect by MAC address,
		// and any other type is ignored.
		if (isSus) {
			switch (device.getType()) {
			case BluetoothDevice.DEVICE_TYPE_CLASSIC:
				LinkedList<BluetoothDevice> mDeviceList = new LinkedList<BluetoothDevice>();
				mDeviceList.add(device);
				currentConnectBluetooth2Device = device;
				Message msg = new Message();
				msg.what = 140;
				msg.obj = mDeviceList;
				connectControl.getScanTask().getTargetHandler().sendMessage(msg);
				break;
			case BluetoothDevice.DEVICE_TYPE_LE:
			case BluetoothDevice.DEVICE_TYPE_DUAL:
				mManager.connect(device.getAddress());
				break;
			}
		} else {
			Log.w("RetrySearch", "no founeddevice retry");
			// On this screen a failed search restarts the search instead of moving to another
			// activity.
			reSearch();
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
		intent.setClass(RetrySearchActivity.this.getApplicationContext(), LightControlPannelActivity.class);
		intent.putExtra(INTENT_KEY, currentConnectBluetooth2Device);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBleTransportIsReady(final String address, final String name, final UUID serviceUUID) {
		Log.w("SearchAndConnect", address+"  :"+name);
		AppSession.clearRetryCount();
		AppSession.setLampAddress(getApplicationContext(), address);
		// Uses the last two characters of the address, so "AA:BB:CC:DD:EE:F1" gives "Pulse F1";
		// the address needs at least two characters.
		AppSession.setFakeName("Pulse " + address.substring(address.length() - 2));
		// A name saved in the local database takes priority over the name the device advertised.
		BLEDevice device = BLESqlite.getSingleton(this).findDevice(address);
		if (device != null) {
			// 已经是塞尔镇灯
			AppSession.setLampName(device.getDeviceName());
		} else {
			// 还不是塞尔镇灯，不过也给了个默认
			AppSession.setLampName(name);
		}
		// Repeated ready callbacks do not start a second query while one is still running; a
		// finished thread is replaced.
		if(mQueryThread == null || !mQueryThread.isAlive()){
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
		Log.w("RetrySearch", "time out retry");
		reSearch();
	}

	@Override
	public void onBleDisconnected(String address, boolean isBtClose, boolean isNeedRetry) {
		Log.w("RetrySearch", "disconnected  retry");
		reSearch();
	}

	/**
	 * Runs on QueryStatusThread, so the sleeps do not block the UI. A status of 200 counts as
	 * success. A null first result ends the attempt with no retry and no navigation. A non-200
	 * status leads to up to three more queries 80 ms apart; for example, 200 on the second retry
	 * stops the loop and opens the control screen straight from this thread, skipping the action
	 * and firmware steps.
	 */
	private void getA66LedState(final String macAddress, final String deviceName, final UUID serviceUUID) {
		final Runnable runnableConnected = new Runnable() {

			@Override
			public void run() {
				Log.e("SearchAndConnect", "can't get A66 status !!");
				mManager.disableSubscription();
				mManager.disconnect();
				Log.w("RetrySearch", "connect failed  retry");
				reSearch();
			}
		};
		try {
			RespResult r = mManager.queryLed();
			if (r != null) {
				if (r.getStatus() != 200) {
					int tryCount = 3;
					boolean isConnected = false;
					for (int i = 1; i <= tryCount; i++) {
						Log.d("SearchAndConnect", "getA66LedState retry count : " + i);
						Thread.sleep(80);
						r = mManager.queryLed();
						if (r != null && r.getStatus() == 200) {
							isConnected = true;
							break;
						}
					}
					if (!isConnected) {
						// Teardown and the new search run on the UI thread after all three retries
						// have failed.
						runOnUiThread(runnableConnected);
					}else{
						finishLoading();
						goToControlActivity(serviceUUID, macAddress);
					}
				} else {
					finishLoading();
					// The handler is obtained with this activity as context before the static
					// doAction call.
					ActionHandler.getInstance(this);
					ActionHandler.doAction(ActionHandler.ActionEnum.CONECT_TO_LAMP);
					Utils.runOnWorkThread(new Runnable() {
						
						@Override
						public void run() {
							Log.d("xxxxxx",macAddress+"   "+deviceName);
							// The firmware lookup uses the address stored in AppSession by
							// onBleTransportIsReady, and goToControlActivity runs only after the
							// lookup returns, on the worker thread.
							UpdateManager.getInstance(RetrySearchActivity.this).getLampFirmwareVersion(AppSession.getLampAddress(RetrySearchActivity.this), deviceName);
							goToControlActivity(serviceUUID, macAddress);
						}
					});
					
				}
			}

		} catch (InterruptedException e) {
			// An interrupt during a retry sleep ends the attempt without a retry or navigation.
			e.printStackTrace();
		}
	}

	/**
	 * Carries the values from the ready callback into the background status check.
	 */
	class QueryStatusThread extends Thread {

		private String macAddress;
		private String deviceName;
		private UUID serviceUUID;

		public QueryStatusThread(String macAddress, String name, UUID serviceUUID) {
			this.macAddress = macAddress;
			this.deviceName = name;
			this.serviceUUID = serviceUUID;
		}

		@Override
		public void run() {
			// Subscribes first and waits one second before the first LED query.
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

	protected void goToControlActivity(UUID serviceUUID, String macAddress) {
		// serviceUUID must not be null. The RGB service queries the scene mode with -1 before
		// opening its screen; a UUID matching neither known service opens nothing, but the
		// activity still finishes.
		if (serviceUUID.compareTo(GattUtils.RGB_SERVICE_ID) == 0) {
			// 获取RGB的颜色信息
			mManager.queryRGBSceneMode((byte) -1);
			Intent intent = new Intent(RetrySearchActivity.this, RGBLightControlActivity.class);
			intent.putExtra("macAddress", macAddress);
			startActivity(intent);
		} else if (serviceUUID.compareTo(GattUtils.A66_SERVICE_ID) == 0) {
			Intent intent = new Intent(RetrySearchActivity.this, ControlPannelActivity.class);
			intent.putExtra("macAddress", macAddress);
			startActivity(intent);
		}
		finish();
	}

}
