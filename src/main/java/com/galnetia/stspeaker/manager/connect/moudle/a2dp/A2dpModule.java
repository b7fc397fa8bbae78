/*
 * Wraps the device's default Bluetooth adapter for A2DP work: initialize() fetches the adapter on
 * first use and reports whether it exists and is enabled, and the other public methods call it
 * before they touch the adapter. a2dpProfile() asks for the A2DP profile proxy asynchronously;
 * A2dpServiceListener stores that proxy in mService and reports through the caller's Handler, and
 * getDeviceConnectionStates() queries through it. startDiscovery() pairs a ScanBroadcastReceiver
 * with a delayed runnable that cancels discovery, and the receiver's finished branch removes that
 * runnable and unregisters itself. close() releases the proxy and clears both fields, so the next
 * call fetches the adapter again.
 */
package com.galnetia.stspeaker.manager.connect.moudle.a2dp;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galnetia.stspeaker.manager.connect.moudle.Module;

import java.util.Set;

public class A2dpModule extends Module {

	private static final String TAG = A2dpModule.class.getSimpleName();


	/**
	 * Default discovery timeout in milliseconds, used as the postDelayed delay by the one-argument
	 * startDiscovery.
	 */
	private static final int SCAN_PERIOD = 7000;
	private BluetoothAdapter mAdapter = null;
	private BluetoothA2dp mService;
	private Context mContext;
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this module, and the timeout runnables run on that thread; constructing on a
	 * thread without a Looper throws.
	 */
	private Handler mHandler = new Handler();

	public A2dpModule(Context context) {
		mContext = context;

	}

	@Override
	public boolean initialize() {
		// The adapter is fetched once and kept even when it is disabled, so a later call only
		// re-checks isEnabled().
		if (mAdapter == null) {

			mAdapter = BluetoothAdapter.getDefaultAdapter();

		}
		if (mAdapter == null || !mAdapter.isEnabled()) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	public void a2dpProfile(Handler mA2dpHandler) {
		Log.d(TAG, "Bluetooth A2dpProfile");

		initialize();
		if (mAdapter == null) {
			return;
		}

		// getProfileProxy returns before the proxy exists; mService stays null until
		// A2dpServiceListener.onServiceConnected runs.
		mAdapter.getProfileProxy(mContext, new A2dpServiceListener(mA2dpHandler), BluetoothProfile.A2DP);
	}

	public boolean startDiscovery(A2dpScanCallback callback) {
		return startDiscovery(callback, SCAN_PERIOD);
	}

	public boolean startDiscovery(A2dpScanCallback callback, int timeout) {
		initialize();

		// Each call registers its own receiver bound to this callback; it stays registered until
		// it receives a discovery-finished broadcast, or until discovery fails to start.
		final A2dpModule.ScanBroadcastReceiver bluetoothScanMonitor = new ScanBroadcastReceiver(callback);

		// Captured in a final local, so the timeout cancels discovery on this adapter even if
		// close() has nulled mAdapter by the time it runs.
		final BluetoothAdapter adapter = mAdapter;
		// Stops the discovery once the timeout has elapsed
		Runnable postRunnable = new Runnable() {

			public void run() {
				Log.d("GALNETIA", "mAdapter.isDiscovering ==  " + adapter.isDiscovering());
				adapter.cancelDiscovery();

			}
		};
		// The timeout only cancels discovery; unregistering and onScanFinish are left to the
		// receiver's finished branch.
		mHandler.postDelayed(postRunnable, timeout);

		// Giving the runnable to the receiver lets a scan that finishes early remove the pending
		// timeout.
		bluetoothScanMonitor.setPostRunnable(postRunnable);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);

		mContext.registerReceiver(bluetoothScanMonitor, intentFilter);

		// When discovery does not start, both the timeout and the receiver are undone here, so
		// neither outlives a scan that never began.
		boolean started = mAdapter.startDiscovery();
		if (!started) {
			mHandler.removeCallbacks(postRunnable);
			mContext.unregisterReceiver(bluetoothScanMonitor);
		}
		return started;
	}

	public  interface A2dpScanCallback { 

		public  abstract void onScanStart(); //搜索开始 

		public  abstract void onA2dpScan (BluetoothDevice device); //搜索到设备 

		public  abstract void onScanFinish(); //搜索结束 

	} 

	public class ScanBroadcastReceiver extends BroadcastReceiver { 

		private A2dpScanCallback mCallback;

		private Runnable mRunnable;


		public  ScanBroadcastReceiver(A2dpScanCallback callback) { 

			mCallback = callback; 

		} 

		public void setPostRunnable(Runnable run) {
			mRunnable = run;

		}

		/**
		 * Broadcasts with any other action are logged and ignored.
		 */
		public void onReceive(Context context, Intent intent) { 
			Log.e(TAG, "intent.getAction() ==  " + intent.getAction());
			if  (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
				mCallback.onScanStart();

			} else  if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 

				mCallback.onA2dpScan(device);

			} else if(intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){

				// Order matters: the pending timeout is dropped and this receiver is unregistered
				// before the caller hears onScanFinish, so an old timeout cannot cancel a scan
				// that the callback starts.
				mHandler.removeCallbacks(mRunnable);

				mContext.unregisterReceiver(this); // discovery 完成后注销广播接收器

				mCallback.onScanFinish();

			}

		} 

	}

	/**
	 * An address that is not a valid Bluetooth address makes getRemoteDevice throw
	 * IllegalArgumentException.
	 */
	public BluetoothDevice getRemoteDevice(String address) {
		initialize();
		final BluetoothDevice device = mAdapter.getRemoteDevice(address);
		return device;
	}

	public Set<BluetoothDevice> getBondedDevices() {
		initialize();

		final Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
		return devices;
	}

	/**
	 *  获取该设备的在 A2dp service 中的连接状态
	 *  
	 *  具体值请查看 BluetoothProfile 的静态成员常量；A2dp 服务未连接时返回 -1
	 *  
	 * @param device  要查询的蓝牙设备
	 */
	public int  getDeviceConnectionStates(BluetoothDevice device) {
		initialize();

		return(mService != null)? mService.getConnectionState(device) : -1;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void close() {
		Log.d("GALNETIA", "A2dp Module is closing!!");
		// The proxy is released only when both the adapter and the proxy exist; both fields are
		// cleared either way, so getDeviceConnectionStates then returns -1.
		if (mAdapter != null ) {
			if(mService != null)
				mAdapter.closeProfileProxy(BluetoothProfile.A2DP, mService);
		}
		mService = null;
		mAdapter =null;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private final class A2dpServiceListener
	implements BluetoothProfile.ServiceListener {

		/**
		 * Handler passed to a2dpProfile; every service callback posts a message here, so it must
		 * not be null.
		 */
		private Handler handler;

		public A2dpServiceListener(Handler mA2dpHandler) {
			handler = mA2dpHandler;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.d(TAG, "Bluetooth service connected");
			if (profile == BluetoothProfile.A2DP) {
				mService = (BluetoothA2dp) proxy;
				// On an A2DP connection two messages go out in order: what 1000 through
				// sendToTarget, then what 9. Any other profile gets what 16 instead.
				Message msg = handler.obtainMessage(1000);
				msg.sendToTarget();
				msg = Message.obtain();
				msg.what = 9;
				handler.sendMessage( msg);

			} else {
				Message msg = Message.obtain();
				msg.what = 16;
				handler.sendMessage( msg);

			}
		}

		public void onServiceDisconnected(int profile) {
			Log.d(TAG, "Bluetooth service disconnected");
			// The proxy is cleared only for A2DP, but what 16 is sent for any disconnected
			// profile.
			if (profile == BluetoothProfile.A2DP) {
				mService = null;
			}
			Message msg = Message.obtain();
			msg.what = 16;
			handler.sendMessage( msg);
		}
	}

}
