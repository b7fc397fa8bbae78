/*
 * Drives the search for a speaker and the connection to it through an A2dpEngine, which is given
 * this service's worker handler. That handler runs on its own HandlerThread and receives search
 * results as messages: the last connected device (120), paired devices (130), connected devices
 * (140) and enumerated devices (100). For each result it tries to open a socket to the devices in
 * order. The first device that opens starts SLSpeakerService, saves its address and requests
 * system data initialization, and a reply to that request sets the completed-startup flag.
 * Failures fall back from the last device to a paired search and from paired devices to a scan;
 * otherwise they end in findSpeakerFailure on the listener.
 */
package com.galnetia.stspeaker.manager.connect.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galnetia.stspeaker.Bluetooth2Device;
import com.galnetia.stspeaker.Bluetooth2DeviceSqlite;
import com.galnetia.stspeaker.SLSmartSpeakerConfig;
import com.galnetia.stspeaker.manager.connect.engine.a2dp.A2dpEngine;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.service.function.SLSpeakerFunction;

import java.util.List;

public class BTConnectService {
	private static final String TAG = BTConnectService.class.getSimpleName();
	private  BTConnectListener mConnectListener;

	private A2dpEngine mA2dpEngine;

	private Handler mTargetHandler;
	/**
	 * Written on the worker thread when the init reply reports success, and read through
	 * isCompleteStartup() from other threads, hence volatile.
	 */
	private volatile boolean mIsCompleteStartup =false;
	/**
	 * Set by enumDevice() and never cleared in this class, so isNotStart() stays false after the
	 * first enumeration.
	 */
	private volatile boolean mIsStart =false;
	private Context context;

	public BTConnectService(Context context){
		Log.d(TAG, "BTConnectService created");
		this.context = context;

		// Every handleMessage call, and so every listener callback made from it, runs on this
		// thread.
		HandlerThread mWorkHandlerThread = new HandlerThread("BTConnect Thread");
		mWorkHandlerThread.start();
		mTargetHandler = new BTConnectHandler(mWorkHandlerThread.getLooper());
		mA2dpEngine = new A2dpEngine(context, mTargetHandler);

	}
	public Handler getBTConnectServiceHandler(){
		return mTargetHandler;
	}

	public A2dpEngine getmA2dpEngine() {
		return mA2dpEngine;
	}

	public String getBtAddress(){
		return mA2dpEngine.getBtAddress();

	}

	/**
	 * Must be called before init() and before any result reaches the handler, because the listener
	 * is called without a null check; a null argument throws at the log call.
	 */
	public void setConnectListener(BTConnectListener connectListener){
		Log.w(connectListener.getClass().getSimpleName() , "setConnectListener");
		this.mConnectListener =  connectListener;
	}

	private void enumConnectedDeviceSuccess(List<BluetoothDevice> enumDeviceList){

		if (enumDeviceList==null||enumDeviceList.isEmpty()) {
			Log.i(TAG, "SLSpeakerSystem cannot find Connected galnetia speaker device ");
			mConnectListener.findSpeakerFailure();

		}else {
			// Counts failed opens, and failure is reported only when the count equals the list
			// size. Example: with three devices where the first two throw and the third opens, the
			// method returns with a count of 2 and no failure; if all three throw, the count
			// reaches 3 and findSpeakerFailure is called once.
			int connectedIndex = 0;
			for (BluetoothDevice eachDevice : enumDeviceList) {
				// An exception from any step here (socket open, service start, saving or the init
				// request) is caught and the loop moves on to the next device.
				try {
					mA2dpEngine.openBtSocket(eachDevice);
					SLSpeakerService.getInstance().startService(mA2dpEngine);
					Log.i("GALNETIA", "enumConnectedDeviceSuccess ========  device address == " + eachDevice.getAddress());
					SLSmartSpeakerConfig.saveBtAddress(eachDevice.getAddress());
					findSpeakerSuccess(eachDevice.getAddress());
					Bluetooth2Device bluetooth2Device = new Bluetooth2Device(eachDevice);
					// A database row is saved only when no row with the same MAC address exists,
					// so reconnecting to a known speaker adds no duplicate.
					if( Bluetooth2DeviceSqlite.getSingleton(context).findDevice(bluetooth2Device.getMacAddress())==null){
						Bluetooth2DeviceSqlite.getSingleton(context).saveDevice(bluetooth2Device);
					}
					return;

				} catch (Exception e) {
					Log.e(TAG, "SLSpeakerSystem try to open Connected galnetia speaker Err");
					//如果这个地址没有打开，就换下一个地址号打开之
					connectedIndex++;
					if(connectedIndex == enumDeviceList.size())
						mConnectListener.findSpeakerFailure();

				}

			}

		}
	}

	private void enumPreBtAddrSuccess(BluetoothDevice address) {
		// A null device means there is no previous speaker; it takes the same paired-device
		// fallback as a failed open.
		if (address!=null) {
			try {
				mA2dpEngine.openBtSocket(address);
				SLSpeakerService.getInstance().startService(mA2dpEngine);
				Log.i("GALNETIA", "enumPreBtAddrSuccess ========  device address == " + address.getAddress());
				SLSmartSpeakerConfig.saveBtAddress(address.getAddress());
				findSpeakerSuccess(address.getAddress());
			} catch (Exception e) {
				Log.e(TAG, "SLSpeakerSystem try to open PreDevice speaker Err" );
				// 上次的设备打开失败，改为查找已配对设备
				mA2dpEngine.searchPairedDevice();
			}

		}else {
			mA2dpEngine.searchPairedDevice();
		}

	}


	/**
	 * dealBTConnectHandler enum Paired Device Result
	 */
	private void  enumPairedDeviceSuccess(List<BluetoothDevice> pairedDeviceList){

		// An empty paired list starts a scan instead of reporting failure; this path never calls
		// findSpeakerFailure.
		if (pairedDeviceList==null||pairedDeviceList.isEmpty()) {
			//scan and connect to the new device

			mA2dpEngine.startScanBtDeviceCmd();

			Log.i(TAG, "SLSpeakerSystem cannot find Paired galnetia speaker device ");

		}else {
			int pairedIndex = 0;
			for (BluetoothDevice eachDevice : pairedDeviceList) {
				try {
					mA2dpEngine.openBtSocket(eachDevice);
					SLSpeakerService.getInstance().startService(mA2dpEngine);
					SLSmartSpeakerConfig.saveBtAddress(eachDevice.getAddress());
					findSpeakerSuccess(eachDevice.getAddress());

					return;

				} catch (Exception e) {
					//如果这个地址没有打开，就换下一个地址号打开之
					pairedIndex++;
					// Same counting as for connected devices, but when every paired device fails,
					// a scan is started.
					if(pairedIndex == pairedDeviceList.size())
						mA2dpEngine.startScanBtDeviceCmd();

				}

			}

		}
	}



	/**
	 * dealBTConnectHandler Enum Device Result
	 */
	private void enumResultSuccess(List<BluetoothDevice> enumDeviceList){

		// Handled like the connected-device list, but without the database save.
		if (enumDeviceList==null||enumDeviceList.isEmpty()) {
			Log.i(TAG, "SLSpeakerSystem cannot find Enum galnetia speaker device ");
			mConnectListener.findSpeakerFailure();

		}else {

			int enumIndex = 0;
			for (BluetoothDevice eachDevice : enumDeviceList) {
				try {

					mA2dpEngine.openBtSocket(eachDevice);
					SLSpeakerService.getInstance().startService(mA2dpEngine);
					SLSmartSpeakerConfig.saveBtAddress(eachDevice.getAddress());
					findSpeakerSuccess(eachDevice.getAddress());

					return;

				} catch (Exception e) {
					Log.e(TAG, "SLSpeakerSystem try to open Enum galnetia speaker Err" );
					//如果这个地址没有打开，就换下一个地址号打开之
					enumIndex++;
					if(enumIndex == enumDeviceList.size())
						mConnectListener.findSpeakerFailure();

				}

			}

		}
	}

	private void findSpeakerSuccess(String deviceMasterAddress){
		// The message is addressed to this service's worker handler with SYSTEM_DATA_INIT_RSP, so
		// a reply lands in that case below, where arg1 decides the startup outcome.
		Message m = new Message();
		m.obj = deviceMasterAddress ;
		m.setTarget(mTargetHandler);
		// system data init request
		m.what = SLSpeakerFunction.SYSTEM_DATA_INIT_RSP;

		// The listener's findSpeakerSuccess follows right after the request is handed off, before
		// any init reply; finding a speaker therefore does not mean startup is complete (see
		// isCompleteStartup).
		SLSpeakerFunction.getInstance().systemDataInit(m);
		// send SystemInit message, after this,u can find that speaker
		mConnectListener.findSpeakerSuccess();

	}



	public class BTConnectHandler extends Handler {

		public BTConnectHandler(Looper looper) {
			super(looper);
		}


		@Override
		public void handleMessage(Message msg) {

			// Each of the four search results first closes any open socket before its case opens
			// one; a failing close is only printed and handling continues.
			if (msg.what == 140
					||	msg.what == 120
					|| msg.what == 130
					|| msg.what == 100) {

				try {
					mA2dpEngine.closeBtSocket();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} 
			switch (msg.what) {

			case 150: // connect error


				mConnectListener.connectDeviceError();

				break;

			case 100: // enum device result

				@SuppressWarnings("unchecked")
				List<BluetoothDevice> enumDeviceList = (List<BluetoothDevice>) msg.obj;
				enumResultSuccess(enumDeviceList);


				break;

			case 130: // enum paired device result


				@SuppressWarnings("unchecked")
				List<BluetoothDevice> pairedDeviceList = (List<BluetoothDevice>) msg.obj;
				enumPairedDeviceSuccess(pairedDeviceList);

				break;
			case 120: // enum last connected device result

				BluetoothDevice pairedDevice  = ( BluetoothDevice) msg.obj;
				enumPreBtAddrSuccess(pairedDevice);

				break;
			case 140: // enum connected device result

				@SuppressWarnings("unchecked")
				List<BluetoothDevice>  connectedDeviceList  = (List<BluetoothDevice> ) msg.obj;
				enumConnectedDeviceSuccess(connectedDeviceList);

				break;
			case SLSpeakerFunction.SYSTEM_DATA_INIT_RSP://Finish query paired device info
			{
				// An arg1 of 1 marks startup complete and tells the listener, 0 reports failure,
				// and any other value is ignored.
				if (msg.arg1 == 1) {

					mIsCompleteStartup = true;
					mConnectListener.onQueryDeviceInfoFinish();
					Log.w(mConnectListener.getClass().getSimpleName() , "setConnectListener SYSTEM_DATA_INIT_RSP");

				}else if(msg.arg1==0){


					mConnectListener.findSpeakerFailure();
				}

				break;
			}
			}
		}
	}

	public  interface BTConnectListener { 
		
		public  abstract void findSpeakerSuccess(); 
		
		public  abstract void findSpeakerFailure(); 
		
		public  abstract void connectDeviceError(); 
		
		public  abstract void onQueryDeviceInfoFinish();

		/**
		 * 提示 a2dp 不可用
		 */
		void btA2dpIsOff();


	} 
	
	/**
	 * When engine initialization fails, btA2dpIsOff is called on the listener, so the listener
	 * must already be set.
	 */
	public boolean init(){
		final boolean init = mA2dpEngine.initialize();
		if(!init){
			mConnectListener.btA2dpIsOff();
		}
		return init;

	}

	/**
	 * Marks the service as started before asking the engine to open A2DP; the results arrive later
	 * on the worker handler.
	 */
	public void enumDevice() {
		mIsStart = true;
		open();
	}

	public boolean isCompleteStartup(){
		return mIsCompleteStartup;
	}

	public  boolean isNotStart(){
		return !mIsStart;
	}

	private void open(){
		mA2dpEngine.openA2dp();

	}


	/**
	 * Only closes the engine; both flags and the worker thread are left as they are.
	 */
	public void shutdown(){
		mA2dpEngine.close();
	}

}
