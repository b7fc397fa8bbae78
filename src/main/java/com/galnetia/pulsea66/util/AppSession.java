/*
 * Holds app-wide lamp state and user preferences in static fields that any screen can read. Some
 * flags are mirrored in the private preferences file "pulse_a66". The Context getters reload a
 * field from that file, and the Context setters update the field and queue the write with apply.
 * The plain getters and setters touch memory only. The cached lamp address also drives underRetry,
 * which counts reconnect attempts for that address. The selector position is kept in a separate
 * preferences file.
 */
package com.galnetia.pulsea66.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.Log;

public class AppSession {
	
    public static final String WELCOME_KEY = "welcome_flag";
    public static final String MEMORY_KEY= "memory_flag";
    public static final String AUTO_KEY = "auto_flag";
    /**
     * This key stores the rememberAuto flag, not an address.
     */
    public static final String REMEMBER_ADDRESS_KEY= "remember_address_flag";
	private final static String TAG = AppSession.class.getSimpleName();
	private static int sceneMode;
	private static int changeCycle;
	private static boolean isTimedOff;
	private static int timedOffDelay;
	/**
	 * These initial values hold until a Context getter loads the stored ones. Until then the plain
	 * getters report them.
	 */
	private static boolean rememberAuto = true;
	private static boolean rememberOn = false;
	private static boolean lampSwitch = true;
	private static int lampBrightness;
	private static String lampName;
	/**
	 * Cached copy of the stored address. underRetry reads this field, so it is null until
	 * getLampAddress or setLampAddress has run.
	 */
	private static String lampAddress;
	private static String fakeName;
	private static boolean showWelcomeFlag = true;
	private static boolean showMemoryFlag = true;
	private static boolean showAutoFlag = true;
	private static int colorsModeChangeCycle;
	private static int romanticModeChangeCycle;
	private final static String SELECTORY = "selectY";
	private final static String SELECTORX = "selectX";

	public static String getFakeName() {
		return fakeName;
	}
	public static void setFakeName(String fakeName) {
		AppSession.fakeName = fakeName;
	}
	
	public static boolean getShowAuto(Context context){
		// Defaults to true when nothing was saved, and caches the value for isShowAuto.
		showAutoFlag = context.getApplicationContext().getSharedPreferences("pulse_a66", Context.MODE_PRIVATE).getBoolean(AUTO_KEY, true);
		return showAutoFlag;
	}
	
	public static boolean isShowAuto() {
		return showAutoFlag;
	}
	public static void setShowAuto(boolean setShowAuto) {
		// Memory only. The next getShowAuto(Context) call overwrites it with the stored value.
		AppSession.showAutoFlag = setShowAuto;
	}
	public static void setShowAuto(Context context, boolean showAutoFlag) {
		AppSession.showAutoFlag = showAutoFlag;
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pulse_a66", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(AUTO_KEY, showAutoFlag);
        // apply writes in the background, while the static field already holds the new value for
        // other readers.
        editor.apply();
	}
	public static boolean isShowMemory() {
		return showMemoryFlag;
	}
	public static void setShowMemory(boolean showRememberToast) {
		AppSession.showMemoryFlag = showRememberToast;
	}
	public static void setShowMemory(Context context,boolean showRememberToast) {
		AppSession.showMemoryFlag = showRememberToast;
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pulse_a66", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(MEMORY_KEY, showRememberToast);
        editor.apply();
	}	
	public static boolean getShowMemory(Context context){
		showMemoryFlag = context.getApplicationContext().getSharedPreferences("pulse_a66", Context.MODE_PRIVATE).getBoolean(MEMORY_KEY, true);
		return showMemoryFlag;
	}
	public static String getLampAddress(Context context) {
		// Returns null when no address was ever saved, and refreshes the cached field either way.
		lampAddress = context.getApplicationContext().getSharedPreferences("pulse_a66", Context.MODE_PRIVATE).getString("address", null);
		return lampAddress;
	}
	
	public static void setLampAddress(Context context, String lampAddress) {
		AppSession.lampAddress = lampAddress;
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pulse_a66", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("address", lampAddress);
        editor.apply();
	}
	
	public static void setLampName(String lampName) {
			// A null name is ignored, keeping the previous one. Other names are trimmed before
			// they are stored.
			if (lampName != null) {
				AppSession.lampName = lampName.trim();
				Log.d(TAG, "lamp name is " + AppSession.lampName);
			}
	}

	public static String getLampName() {
		return AppSession.lampName;
	}
	
	public static int getLampBrightness() {
		return AppSession.lampBrightness;
	}
	
	public static void setLampBrightness(int lampBrightness) {
		AppSession.lampBrightness = lampBrightness;
	}
	
	public static boolean isLampOn() {
		return AppSession.lampSwitch;
	}
	
	public static void setLampOn(boolean lampOn) {
		AppSession.lampSwitch = lampOn;
	}	
	
	public static boolean isRememberOn() {
		return AppSession.rememberOn;
	}
	
	public static void setRememberOn(boolean confOn) {
		AppSession.rememberOn = confOn;
	}
	
	public static boolean getRememberAuto(Context context) {
		// Defaults to true when nothing was saved.
		rememberAuto = context.getApplicationContext().getSharedPreferences("pulse_a66", Context.MODE_PRIVATE).getBoolean(REMEMBER_ADDRESS_KEY, true);
		return rememberAuto;
	}	
	public static boolean isRememberAuto() {
		return AppSession.rememberAuto;
	}
	
	public static void setRememberAuto(Context context, boolean rememberAuto) {
		AppSession.rememberAuto = rememberAuto;
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pulse_a66", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(REMEMBER_ADDRESS_KEY, rememberAuto);
        editor.apply();
	}
	
	public static boolean isShowWelcome() {
		return AppSession.showWelcomeFlag;
	}
	
	public static void setShowWelcome(boolean showWelcomeFlag) {
		AppSession.showWelcomeFlag = showWelcomeFlag;
	}	
	
	/**
	 * Counts consecutive retries for the cached lamp. clearRetryCount resets it.
	 */
	private static volatile int retry_time = 0;
    private static final int RETRY_MAX = 2;
    
	/**
	 * Allows two retries per address, then resets. With a matching or no cached address, the
	 * counter moves 0 to 1 (true), 1 to 2 (true), then 2 to 3 (false, reset to 0). A different
	 * address while one is cached resets the count and returns false.
	 */
	public static final boolean underRetry(String address){
		Log.w(TAG, "under retry time is " + retry_time);
		boolean retry = false;
		// address must be non-null whenever lampAddress is set, because equals is called on it.
		if (lampAddress != null && !address.equals(lampAddress)) {
			Log.w(TAG, "under retry clearRetryCount");
			clearRetryCount();
		}else{
			if(++retry_time > RETRY_MAX){
				clearRetryCount();
			}else {
				Log.w(TAG, "under retry start !!");
				retry = true;
			}	
		}		
		return retry;				
	}
	
	public static final boolean isUnderRetry(String address){
		return retry_time > RETRY_MAX ? false : true;
	}
	
	public static final void clearRetryCount(){
		Log.d(TAG, "clearRetryCount !");
		retry_time = 0;
	}

    /**
     * The scene, cycle and timer values below live only in memory and are lost when the process
     * ends.
     */
    public static void setSceneMode(int sceneMode) {
        AppSession.sceneMode = sceneMode;
    }
    
    public static int getSceneMode() {
        return AppSession.sceneMode;
    }
    
    public static void setChangeCycle(int changeCycle) {
        AppSession.changeCycle = changeCycle;
    }
    
    public static int getChangeCycle() {
        return AppSession.changeCycle;
    }	
   
    public static void setIsTimedOff(boolean isTimedOff) {
        AppSession.isTimedOff = isTimedOff;
    }
    
    public static boolean isTimedOff() {
        return AppSession.isTimedOff;
    }	
    
    public static void setTimedOffDelay(int timedOffDelay) {
        AppSession.timedOffDelay = timedOffDelay;
    }
    
    public static int getTimedOffDelay() {
        return AppSession.timedOffDelay;
    }


	public static int getColorsModeChangeCycle() {
		return colorsModeChangeCycle;
	}


	public static void setColorsModeChangeCycle(int colorsModeChangeCycle) {
		AppSession.colorsModeChangeCycle = colorsModeChangeCycle;
	}


	public static int getRomanticModeChangeCycle() {
		return romanticModeChangeCycle;
	}


	public static void setRomanticModeChangeCycle(int romanticModeChangeCycle) {
		AppSession.romanticModeChangeCycle = romanticModeChangeCycle;
	}

	/**
	 * Stored in the "selectorLocation" file, separate from "pulse_a66".
	 */
	public static void setSelectorXAndY(Context context,int x, int y) {
	    SharedPreferences sp = context.getApplicationContext().getSharedPreferences("selectorLocation", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putInt(SELECTORX, x);
	    editor.putInt(SELECTORY, y);
	    editor.apply();
	}
	public static Point getSelectorXAndY(Context context) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("selectorLocation", Context.MODE_PRIVATE);
		// A -1 in both coordinates means no position was ever saved.
		int selectorX = sp.getInt(SELECTORX, -1);
		int selectorY = sp.getInt(SELECTORY, -1);
		return new Point(selectorX,selectorY);
	}

}
