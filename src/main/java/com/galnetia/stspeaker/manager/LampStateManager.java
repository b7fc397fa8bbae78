/*
 * Runs lamp state queries off the main thread and drives a system data refresh whose start and end
 * reach the current page through a main-looper handler. querySatelliteLampState starts a thread
 * that queries each lamp node from index 1 upward and notifies the single observer after each
 * query. refreshSatelliteSate re-queries inactive nodes from the service device list until each
 * node's retry count reaches MAX_RETRY_TIMES. refreshSystemLampData counts pending refreshes,
 * keeps the page references and posts STARTED and then FINISHED around the sync; the handler drops
 * the references once the count falls to zero.
 */
package com.galnetia.stspeaker.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galnetia.cloud.utils.Utils;
import com.galnetia.stspeaker.NodeInfo;
import com.galnetia.stspeaker.listener.LampStateObserver;
import com.galnetia.stspeaker.listener.UiInitListener;
import com.galnetia.stspeaker.manager.connect.activity.BaseConnectActivity;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.service.function.SLSpeakerFunction;

public class LampStateManager {

	private static LampStateManager mStateManager ;
	
	private LampStateObserver lampStateObserver;
	
	private String TAG = LampStateManager.class.getSimpleName();
	
	private Boolean isQuerying = false;
	
	private int MAX_RETRY_TIMES = 3;
	
	/**
	 * Refreshes started but not yet finished. Touched only on the main looper.
	 */
	private int pendingRefreshes = 0;
	
	/**
	 * Bound to the main looper, so the loading calls and the pendingRefreshes decrement run on the
	 * main thread, whichever worker sends the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what ;
			if(what == REFRESH_SYSTEM_DATA_STARTED){
				Log.i(TAG, "start refresh ====== ");
				if(baseConnectActivity != null)
					baseConnectActivity.startLoading();
			}else if(what == REFRESH_SYSTEM_DATA_FINISHED){
				Log.i(TAG, "finish refresh ====== ");
				if(baseConnectActivity != null)
					baseConnectActivity.finishLoading();
				// Copied into a final local so the posted runnable still has the listener after
				// the fields are cleared just below.
				final UiInitListener listener = uiInitListener;
				if(listener != null)
					Utils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.refreshUI();
						}
					});
				// With two overlapping refreshes the count is 2: the first FINISHED leaves 1 and
				// keeps the references, the second reaches 0 and releases them; the reset keeps
				// the count from going negative.
				if(--pendingRefreshes <= 0){
					pendingRefreshes = 0;
					baseConnectActivity = null;
					uiInitListener = null;
				}
			}
		}
	};
	
	private LampStateManager(){
		
	}
	
	/**
	 * Read by the handler only when messages arrive, after construction, so being declared after
	 * mHandler does no harm; STARTED is 199, one below FINISHED.
	 */
	private int REFRESH_SYSTEM_DATA_FINISHED = 200;
	private int REFRESH_SYSTEM_DATA_STARTED = REFRESH_SYSTEM_DATA_FINISHED - 1;
	
	/**
	 * Synchronized so threads that call at the same moment on first use still share one instance.
	 */
	public synchronized static LampStateManager getInstance(){
		if(mStateManager == null){
			mStateManager =new LampStateManager();
		}
		return mStateManager;
	}
	
	private SLSpeakerFunction speakerFunction = SLSpeakerFunction.getInstance();
	
	/**
	 * Holds one observer only; a new call replaces the previous one.
	 */
	public void setLampStateObserver(LampStateObserver observer){
		lampStateObserver = observer;
	}
	
	/**
	 * Clears the observer only if it is still the given one, so a page that registered later
	 * keeps its place.
	 */
	public void removeLampStateObserver(LampStateObserver observer){
		if(lampStateObserver == observer)
			lampStateObserver = null;
	}
	
	/**
	 * Returns at once; observer callbacks then run on the new thread, not on the main thread.
	 */
	public void querySatelliteLampState(){
		Log.i(TAG, "querySatelliteLampState isQuerying = "+isQuerying);
		new Thread(new Runnable() {
			@Override
			public void run() {
				queryState();
			}
		}).start();
		
		
	}
	
	public void queryState(){
		int nodeCount = speakerFunction.getLampNodeCount();
		
		// Starts at 1, so node 0 is skipped: a count of 4 queries nodes 1, 2 and 3, and a count of
		// 1 or less queries none.
		for(int i = 1 ; i < nodeCount ; i ++){
			speakerFunction.querySingleLampState(i);
			if(lampStateObserver!=null)
				lampStateObserver.LampStateChaned();
		}
	}
	
	public void refreshSatelliteSate(){
		Log.i(TAG, "refreshSatelliteSate isQuerying = "+isQuerying);
		for(int i = 0 ; i < SLSpeakerService.getInstance().mInitDevicelist.size() ; i ++){
			NodeInfo nodeInfo = SLSpeakerService.getInstance().mInitDevicelist.get(i);
			int reQueryTimes = nodeInfo.getReQueryTimes();
			// The retry count is stored on the NodeInfo, so a node that is still inactive after
			// three refreshes (counts 0, 1 and 2) is not queried again.
			if(!nodeInfo.isActived() && reQueryTimes < MAX_RETRY_TIMES){
				Log.i(TAG, "refreshSatelliteSate reQueryTimes = "+reQueryTimes+"      "+nodeInfo.getNodeAddr());
				speakerFunction.querySingleLampState(i);
				if(lampStateObserver!=null)
					lampStateObserver.LampStateChaned();
				reQueryTimes++;
				nodeInfo.setReQueryTimes(reQueryTimes);
			}
		}
	}
	
	/**
	 * Set by refreshSystemLampData and cleared by the handler once no refresh is pending.
	 */
	BaseConnectActivity baseConnectActivity = null;
	UiInitListener uiInitListener = null;
	/**
	 * 同步系统数据后重新查询未激活的灯，
	 * 通知加载进度并刷新页面
	 */
	public void refreshSystemLampData(Activity activity){
		// Other activity types leave the previous references in place until pending refreshes
		// finish, when they are released. A BaseConnectActivity
		// passed here must also implement UiInitListener.
		if(activity instanceof BaseConnectActivity){
			baseConnectActivity =(BaseConnectActivity) activity;
			uiInitListener =(UiInitListener) activity;
		}
		// Incremented before the worker is queued, so the count is already raised when FINISHED
		// arrives; under the field's main-looper rule, this method is called on the main thread.
		pendingRefreshes++;
		
		Utils.runOnWorkThread(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = REFRESH_SYSTEM_DATA_STARTED;
				msg.sendToTarget();
				// Inactive lamps are queried only when the sync reports success; FINISHED below is
				// sent either way, so each increment is matched by exactly one decrement.
				if(speakerFunction.systemDataInit(null)){//先同步数据
					refreshSatelliteSate();//在请求卫星的数据
				}
				msg = mHandler.obtainMessage();
				msg.what = REFRESH_SYSTEM_DATA_FINISHED;
				msg.sendToTarget();
			}
		});
	}
	
}
