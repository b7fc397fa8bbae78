/*
 * Application subclass that publishes itself through a static instance when it is created and
 * stores the device ID in AppGlobal. It also offers a network check and schedules CloudService to
 * start every ten minutes through AlarmManager.
 */
package com.galnetia.cloud;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.galnetia.cloud.global.AppGlobal;
import com.galnetia.cloud.service.CloudService;
import com.galnetia.cloud.utils.Utils;

public class AppContext extends Application {
	
	public static AppContext instance;
	
    private static Handler handler = new Handler();
	
    /**
     * 600000 ms is ten minutes between CloudService starts.
     */
    private final int TIME = 600000;
    
    /**
     * check network connection status or not
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }
	
    @Override
    public void onCreate() {
		super.onCreate();
		// Set before initApp so other code can reach the application, as ActionService does for
		// its network check.
		instance=this;
		initApp();
	}
    
    /**
     * start CloudService repeatedly, every TIME milliseconds
     */
    public void setPushService(){
		Intent intent = new Intent(AppContext.this,CloudService.class);
		PendingIntent pintent = PendingIntent.getService(AppContext.this, 0, intent, 0); 
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
		// Cancelling with an equal PendingIntent first keeps repeated calls from stacking alarms.
		// The new alarm fires at once, then every TIME ms, and wakes the device.
		alarm.cancel(pintent); 
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), TIME, pintent); 
	}
	
	private void initApp(){
		AppGlobal.UDID = Utils.getAndroidDeviceID(this);
	}
	
	public static Handler getMainUiHandler(){
		return handler;
	}
}
