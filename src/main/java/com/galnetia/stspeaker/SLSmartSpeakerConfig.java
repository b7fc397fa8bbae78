/*
 * Holds the app's fixed settings and stores user settings in two places: Java Properties files in
 * the app's private storage, and SharedPreferences for the screen and auto-connect flags.
 * setContext must run first, because every read and write goes through mContext, and it also swaps
 * the default node names for localized strings. Readers fall back to a default when the file or
 * key is missing or loading fails. Writers load the existing properties while ignoring failures,
 * set one key and store the whole set, with names keyed by decimal node address, or by the
 * Bluetooth address plus "_master" for the master.
 */
package com.galnetia.stspeaker;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SLSmartSpeakerConfig {
	
	public static final boolean finddeviceByName = true;
	public static final String DeviceName = "Pulse";

	public static final String audioBoxNameRegx = "Pulse Link";

	public static final String speakerBTAddress = "00:11:22:33:44:55";
	public static final String speakerDeviceName = "C01-BR30";
	public static final String singleLightName = "Pulse S";
	public static final String pulsewave = "Galnetia Wave";
	public static final String pulse2 = "Pulse 2";
	public static final String solopro = "Solo Pro";


	public static final long slaveConnectCode = 0xFFFFFF;
	public static final long preConnectCode = 0;
	
	public static final boolean useHDLCtag = true; 
	public static final int handshakePeriod = 100000;
	public static final int pkgSendDelay = 200;
	public static final int setCommandDelay = 200;
	public static final int queryReTryPeriod = 4200;
	public static final int queryReTryMaxCount = 0;
	public static final int watchDogPeriod = 500000;
	public static final int watchDogMaxCount = 0;
	/**
	 * getNodeName treats a node with this address as the master, and setNodeName checks for the
	 * same value with a literal 0.
	 */
	public static final long mastDeviceAddress = 0;

	/**
	 * These four names are not final, and setContext replaces them with localized strings.
	 */
	public static String masterDefaultName = "Master";
	public static String AudioBoxDefaultName = "Audio Box";
	public static String slaveDefaultName = "Satellite";
	public static String dongleName = "Dongle";

	public static boolean fromMainActivity = false;

	private static Context mContext;

	private static void loadProperties(Properties properties, String fileName) throws IOException {
		// openFileInput throws when the file does not exist yet, and every caller catches this and
		// either falls back to a default or carries on.
		InputStream in = mContext.openFileInput(fileName);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}

	private static void storeProperties(Properties properties, String fileName) throws IOException {
		// MODE_APPEND adds each full save after the earlier ones in the file. When the file is
		// loaded, a later line for the same key replaces an earlier one, so the newest value wins.
		OutputStream out = mContext.openFileOutput(fileName, Context.MODE_APPEND);
		try {
			properties.store(out, "");
		} finally {
			out.close();
		}
	}

	public static void setContext(Context context) {
		SLSmartSpeakerConfig.mContext = context;
		masterDefaultName = SLSmartSpeakerConfig.mContext.getString(R.string.master);
		slaveDefaultName = SLSmartSpeakerConfig.mContext.getString(R.string.satellite);
		dongleName = SLSmartSpeakerConfig.mContext.getString(R.string.dongle);
		AudioBoxDefaultName = SLSmartSpeakerConfig.mContext.getString(R.string.audio_box);
	}

	
	public static boolean isFindDevByName() {
		String defaultVal = "YES";
		String val;
		try {
			Properties properties = new Properties();
			loadProperties(properties, "config.properties");
			val = properties.getProperty("Find_Dev_By_Name", defaultVal);	
		} catch (Exception e) {
			val = defaultVal;
		}
		// Only an exact, case-sensitive "YES" gives true: a missing file yields "YES" and so true,
		// while a stored "NO" or "yes" gives false.
		return val.equals(defaultVal);
		
	}
	
	public static void setFindDevByName(boolean flag) {	
		String val = new String();
		try{
			if (flag == true)
				val = "YES";
			else
				val = "NO";	
			Properties properties = new Properties();
			try {
				// A failed load is ignored, so the first save writes a file that holds only this
				// key.
				loadProperties(properties, "config.properties");

			} catch (Exception e) {
			}	
			properties.setProperty("Find_Dev_By_Name", val);
			storeProperties(properties, "config.properties");
		} catch (Exception e) {
		}

	}
	

	/**
	 * return BT address stored in configuration file, in upper case
	 * @return  default value = 00:11:22:33:44:55
	 */
	public static String getBtAddress() {
		String defaultAddress = "00:11:22:33:44:55";
		String address;
		try {
			Properties properties = new Properties();
			loadProperties(properties, "config.properties");
			address = properties.getProperty("Device_Address", defaultAddress);
		} catch (Exception e) {
			address = defaultAddress;
		}
		// Upper-casing makes the "_master" keys built from this address match whatever case was
		// saved.
		return address.toUpperCase();
	}
	
	public static String getMasterName() {
		String masterDefaultName = SLSmartSpeakerConfig.masterDefaultName;
		String masterName;	

		try {
			Properties properties = new Properties();
			loadProperties(properties, "config.properties");
			// With no stored address, the key is "00:11:22:33:44:55_master".
			masterName = properties.getProperty(getBtAddress() + "_master", masterDefaultName);
		} catch (Exception e) {
			masterName = masterDefaultName;
		}	

		return masterName;
	}

	public static String getAudioBoxName() {
		String s = AudioBoxDefaultName;
		String masterName;

		try {
			Properties properties = new Properties();
			loadProperties(properties, "config.properties");
			// Reads the same "_master" key as getMasterName, and only the fallback differs, so a
			// name saved by setNodeName(0, ...) is returned by both methods.
			masterName = properties.getProperty(getBtAddress() + "_master", s);
		} catch (Exception e) {
			masterName = s;
		}

		return masterName;
	}
	
	public static String getNodeName(NodeInfo nodeInfo) {
		long nodeID = nodeInfo.getNodeAddr();
		String defaultName;
		if (nodeID == SLSmartSpeakerConfig.mastDeviceAddress) {
			if (nodeInfo.isAudioBox()) {
				defaultName = getAudioBoxName();
			} else {
				defaultName = getMasterName();
			}
			return defaultName;
		}
		if (nodeInfo.isDongle())
			defaultName = dongleName;
		else
			defaultName = slaveDefaultName;
		// The address is cast to int and written in base 10, so 5 gives the key "5", which matches
		// the key that setNodeName writes.
		String nodeAddr = Integer.toString((int)nodeID, 10);
		
		try {
			Properties properties = new Properties();
			loadProperties(properties, "config.properties");
			// If the load fails or the key is absent, the dongle or satellite default chosen above
			// is kept.
			defaultName = properties.getProperty(nodeAddr, defaultName);
		} catch (Exception e) {
		}
		return defaultName;
	}

	
	public static void setNodeName(int nodeid, String name) {
		
		String nodeAddr = Integer.toString(nodeid, 10);
		
		try {
			Properties properties = new Properties();
			try{
				loadProperties(properties, "config.properties");
			} catch (Exception e) {
			}
			
			// Node 0 is the master, whose name is stored under the Bluetooth address key that
			// getMasterName and getAudioBoxName read.
			if (nodeid == 0) {
				properties.setProperty(getBtAddress() + "_master", name);
			} else {
				properties.setProperty(nodeAddr, name);
			}
			
			storeProperties(properties, "config.properties");
			
		} catch (Exception e) {

		}
		
	}

	public static boolean showWelcomeScreenLabel(){
		// This flag and remember_flag both live in the "pulse_a66" preferences, and each reads
		// true until it is set to false.
		boolean welcome = mContext.getApplicationContext()
				.getSharedPreferences("pulse_a66", Context.MODE_PRIVATE)
				.getBoolean("welcome_flag", true);
		return welcome;
	}

	public static void setWelcomeScreenLabel(boolean flag){
		SharedPreferences sp = mContext.getApplicationContext()
				.getSharedPreferences("pulse_a66", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("welcome_flag", flag);
		// apply writes to disk in the background, so the call returns before the value is saved,
		// though later reads in this process see the new value at once.
		editor.apply();
	}

	public static boolean showPluseLinkTwoTypePrompt(){
		// The Pulse Link prompt flag keeps its own preferences file and reads true until it is set
		// to false.
		boolean link_type = mContext.getApplicationContext()
				.getSharedPreferences("pluse_link_type", Context.MODE_PRIVATE)
				.getBoolean("pluse_link_type", true);
		return link_type;
	}

	public static void setPluseLinkTwoTypePrompt(boolean flag){
		SharedPreferences sp = mContext.getApplicationContext()
				.getSharedPreferences("pluse_link_type", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("pluse_link_type", flag);
		editor.apply();
	}

	public static boolean showAutoConnect(){
		// Unlike the screen flags, auto-connect reads false until it is set.
		boolean welcome = mContext.getApplicationContext()
				.getSharedPreferences("auto_connect_flag", Context.MODE_PRIVATE)
				.getBoolean("auto_connect_flag", false);
		return welcome;
	}

	public static void setAutoConnect(boolean flag){
		SharedPreferences sp = mContext.getApplicationContext()
				.getSharedPreferences("auto_connect_flag", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("auto_connect_flag", flag);
		editor.apply();
	}

	public static String showAutoConnectDevice(){
		// Returns null when no device has been saved.
		return mContext.getApplicationContext()
				.getSharedPreferences("auto_connect_device", Context.MODE_PRIVATE)
				.getString("auto_connect_device", null);
	}

	public static void setAutoConnectDevice(String device){
		SharedPreferences sp = mContext.getApplicationContext()
				.getSharedPreferences("auto_connect_device", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("auto_connect_device", device);
		editor.apply();
	}

	public static void saveBtAddress(String address){
		try{
			Properties properties = new Properties();
			try{
				loadProperties(properties, "config.properties");
			}catch (Exception e){
			}
			// Saved in upper case, which matches what getBtAddress returns.
			properties.setProperty("Device_Address", address.toUpperCase());
			storeProperties(properties, "config.properties");
		}catch (Exception e){

		}
	}

	/**
	 * The exit flag lives in its own properties file and uses the same YES/NO scheme as
	 * Find_Dev_By_Name, so a missing file reads as true.
	 */
	private static String mExitFlag = "config.propertiesExit";
	public static boolean getExitAppFlag() {
		String defaultVal = "YES";
		String val;
		try {
			Properties properties = new Properties();
			loadProperties(properties, mExitFlag);
			val = properties.getProperty("Exit_Flag", defaultVal);
		} catch (Exception e) {
			val = defaultVal;
		}
		return val.equals(defaultVal);
	}

	public static void setExitAppFlag(boolean flag) {
		String val = new String();
		try{
			if (flag == true)
				val = "YES";
			else
				val = "NO";
			Properties properties = new Properties();
			try {
				loadProperties(properties, mExitFlag);
			} catch (Exception e) {
			}
			properties.setProperty("Exit_Flag", val);
			storeProperties(properties, mExitFlag);
		} catch (Exception e) {
		}

	}

	public static boolean showRememberScreenLabel(){
		boolean remember = mContext.getApplicationContext()
				.getSharedPreferences("pulse_a66", Context.MODE_PRIVATE)
				.getBoolean("remember_flag", true);
		return remember;
	}

	public static void setRememberScreenLabel(boolean flag){
		SharedPreferences sp = mContext.getApplicationContext()
				.getSharedPreferences("pulse_a66", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("remember_flag", flag);
		editor.apply();
	}
}
