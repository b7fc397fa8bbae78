/*
 * Sets up the app process when it starts: onCreate initializes image loading, an optional push
 * service, the shared static context, action logging, the database manager, update checks and the
 * AWS analytics lifecycle helper. Other classes read mContext, including SLSmartSpeakerConfig and
 * GalnetiaDeviceNameConfig, so it is assigned before the calls that depend on it. onTrimMemory
 * forwards to the lifecycle helper, which is built at the end of onCreate.
 */
package com.galnetia.stspeaker;

import android.content.Context;
import android.util.Log;

import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.facebook.common.soloader.SoLoaderShim;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.galnetia.amazon.AWSMobileClient;
import com.galnetia.amazon.util.AbstractApplicationLifeCycleHelper;
import com.galnetia.cloud.AppContext;
import com.galnetia.cloud.action.ActionService;
import com.galnetia.cloud.dao.DaoManager;
import com.galnetia.pulsea66.ActionHandler;
import com.galnetia.pulsea66.update.UpdateManager;
import com.galnetia.pulsea66.util.GlobalConfig;
import com.galnetia.stspeaker.manager.connect.SLSpeakerConnectManager;

public class SLApplication extends AppContext {
	public static  Context mContext ;
	private AbstractApplicationLifeCycleHelper applicationLifeCycleHelper;
	private  static String TAG = SLApplication.class.getSimpleName();

	static void frescoInit(){
		try{
			// A missing GIF decoding library is caught and printed, so startup goes on without it.
			SoLoaderShim.loadLibrary("gifimage");    //For gif decode library loading
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		frescoInit();
		if (GlobalConfig.showUserCenter) {
			setPushService();
		}
		// Must come before SLSmartSpeakerConfig.setContext and getAppRemoteVersion below, because
		// both use this static context.
		mContext = getApplicationContext();
		SLSmartSpeakerConfig.setContext(mContext);
		ActionService.init(mContext);
		ActionHandler.init(mContext);
		DaoManager.getInstance().init(this);

		getRemoteFirmwareVersion();
		getAppRemoteVersion();
		initializeApplication();
	}

	private void initializeApplication() {
		AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());
		// Coming to the foreground starts a Pinpoint session, and going to the background stops it
		// and submits the queued analytics events.
		applicationLifeCycleHelper = new AbstractApplicationLifeCycleHelper(this) {
			@Override
			protected void applicationEnteredForeground() {
				PinpointManager pinpointManager = AWSMobileClient.defaultMobileClient().getPinpointManager();
				pinpointManager.getSessionClient().startSession();
			}

			@Override
			protected void applicationEnteredBackground() {
				Log.d(TAG, "Detected application has entered the background.");
				PinpointManager pinpointManager = AWSMobileClient.defaultMobileClient().getPinpointManager();
				pinpointManager.getSessionClient().stopSession();
				pinpointManager.getAnalyticsClient().submitEvents();
			}
		};
	}



    private void getAppRemoteVersion()
    {
		UpdateManager.getInstance(mContext).getRemoteAppVersion();
		UpdateManager.getInstance(mContext).checkGooglePlayVersion();
    }
    
    private void getRemoteFirmwareVersion()
    {

    }
	
	/**
	 * 统计
	 */
	public static void doAction(ActionHandler.ActionEnum action){
		// The address returned by the connect manager's getBtAddress is sent along with each
		// action.
		String mac = SLSpeakerConnectManager.getInstance(mContext).getBtAddress();
		ActionHandler.getInstance(mContext);
		ActionHandler.doAction(action, mac);
	}
	
	@Override
	public void onTrimMemory(int level) {
		Log.d(TAG, "onTrimMemory " + level);
		// Relies on applicationLifeCycleHelper, which initializeApplication sets during onCreate.
		applicationLifeCycleHelper.handleOnTrimMemory(level);
		super.onTrimMemory(level);
	}
}
