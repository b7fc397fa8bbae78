/*
 * Keeps one application-wide Bluetooth connection service and a broadcast receiver that reacts to
 * adapter and connection state changes, passing them on to the page set as current.
 * setCurrentActivity records a page and also makes it the service's connect listener.
 * removeActivity drops a page and unregisters the receiver once no pages remain. init registers
 * the receiver again before starting the service, and shutdown stops the service and unregisters
 * the receiver. On a disconnect the receiver shuts the service down and tells the current page; on
 * a connect it asks that page to find devices again.
 */
package com.galnetia.stspeaker.manager.connect;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.galnetia.stspeaker.manager.connect.activity.BaseConnectActivity;
import com.galnetia.stspeaker.manager.connect.service.BTConnectService;

import java.util.HashSet;

public class SLSpeakerConnectManager {
	private static SLSpeakerConnectManager mInstance = null;
	
	private BTConnectService mBTConnectService;

	private BaseConnectActivity mCurrentActivity;
	
	private BTStatusListener mBtListener ;
	
	/**
	 * Guards registration so the receiver is never registered twice and is unregistered only after
	 * a successful registration.
	 */
	private static boolean hasRegister = false;
	
	/**
	 * A set, so adding the same page twice keeps one entry and a single removeActivity removes it.
	 */
	private HashSet<Activity> mBTActivitys; 
	
	private SLSpeakerConnectManager(Context context){
		mBTConnectService = new BTConnectService(context);
		mBTActivitys = new HashSet<Activity>();
		
		mBtListener = new BTStatusListener(context);
		mBtListener.registerBluetoothStateChangeReceiver();//默认注册
	}
	
	public BTConnectService getmBTConnectService(){
		return mBTConnectService;
	}
	
	
	/**
	 * Only the application context is kept, so the singleton does not hold the first caller's
	 * activity; synchronized so first use creates one instance.
	 */
	public static synchronized SLSpeakerConnectManager  getInstance(Context c){
		if (mInstance == null) {
			mInstance = new SLSpeakerConnectManager(c.getApplicationContext());		
		}
		return mInstance;
	}
	
	public String getBtAddress() {
		return mBTConnectService.getBtAddress();
	}
	

	/**
	 * The last call wins: the service reports to that page and the receiver forwards state changes
	 * to it.
	 */
	public void setCurrentActivity(BaseConnectActivity activity){
		mCurrentActivity = activity;
		mBTConnectService.setConnectListener(activity);
		mBTActivitys.add(activity);
	}
	
	public void removeActivity(Activity activity){
		mBTActivitys.remove(activity);
		// Once the set empties, the receiver is unregistered; init registers it again.
		if(mBTActivitys.isEmpty()){
			mBtListener.unregisterBluetoothStateChangeReceiver();
		}
	}
	
	public void unregisterReceiver(){
		mBtListener.unregisterBluetoothStateChangeReceiver();
	}
	
	public boolean isCompleteStartup(){
		return mBTConnectService.isCompleteStartup();
	}
	
	public boolean isNotStart(){
		return mBTConnectService.isNotStart();
	}
	
	public void findSLSpeaker() {
		mBTConnectService.enumDevice();
	}
	
	/**
	 * 打开蓝牙，连接蓝牙
	 * true 正在链接中
	 * false 链接失败
	 */
	public boolean init(){
		mBtListener.registerBluetoothStateChangeReceiver();
		return mBTConnectService.init();
	}
	
	public void shutdown(){
		Log.d("GALNETIA", "SLSpeakerConnectManager is shutdown!!");
		mBTConnectService.shutdown();
		mBtListener.unregisterBluetoothStateChangeReceiver();
	}
	
	private class BTStatusListener {
		
		private Context mContext;

		BTStatusListener(Context c) {
			mContext = c;
		}
		
		private BroadcastReceiver bluetoothChangeScanMonitor = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("GALNETIA", "regisgerBluetoothStateChangeReceiver. onReceive intent = " + intent);
				String action = intent.getAction();
				if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)|| BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
					// The default is 0, which equals BluetoothAdapter.STATE_DISCONNECTED, so a
					// missing extra counts as a disconnect. ACTION_STATE_CHANGED carries
					// EXTRA_STATE instead: only Bluetooth going off counts as a disconnect there.
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
					if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
						// A missing extra defaults to STATE_OFF and counts as a disconnect;
						// STATE_ON or STATE_TURNING_ON maps to -1, which matches neither branch
						// below, so nothing happens.
						int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
						state = (btState == BluetoothAdapter.STATE_OFF || btState == BluetoothAdapter.STATE_TURNING_OFF)
								? BluetoothAdapter.STATE_DISCONNECTED : -1;
					}
					// A disconnecting state also shuts the service down at once, before the link
					// is fully gone.
					if(state == BluetoothAdapter.STATE_DISCONNECTED || state == BluetoothAdapter.STATE_DISCONNECTING){
						mBTConnectService.shutdown();
						if (mCurrentActivity != null) {
							mCurrentActivity.onBTStateChanged();
						}
					}else if(state == BluetoothAdapter.STATE_CONNECTED){
						if (mCurrentActivity != null) {
							mCurrentActivity.reFindDevice();
						}
					}
				}
			}
		};
		
		private void registerBluetoothStateChangeReceiver() {
			if(!hasRegister){
				IntentFilter interF = new IntentFilter();
		        interF.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		        interF.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		        // The flag is set only after registerReceiver returns, so a failed registration
		        // leaves it false and a later call tries again.
		        try{
		        	mContext.registerReceiver(bluetoothChangeScanMonitor, interF);		
			        hasRegister = true;
		        }catch(Exception e){
		        	
		        }
			}
	    }
	    
		private void unregisterBluetoothStateChangeReceiver() {
			if(hasRegister && bluetoothChangeScanMonitor != null){
				// If unregistering throws, the flag stays true and a later call tries again.
				try{
					mContext.unregisterReceiver(bluetoothChangeScanMonitor);
					hasRegister = false;
				}catch(Exception e){
				}
			}
	    }
	
	}
}
