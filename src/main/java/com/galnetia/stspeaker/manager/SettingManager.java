/*
 * Holds shared integer codes for commands, responses and device status, plus a lazily created
 * singleton that keeps no state of its own.
 */
package com.galnetia.stspeaker.manager;

public class SettingManager {

	public final static int CMD_PRINT =2000;
	/**
	 * The nine response codes step by ten from 220 to 300, so no two of them are equal.
	 */
	public final static int SET_NODE_NAME_RSP =260;
	public final static int SET_START_CONFIG_RSP =270;
	public final static int SET_END_CONFIG_RSP =280;
	public final static int SET_LAMP_ON_OFF_RSP =290;
	public final static int SET_ID_ADDRESS_RSP =300;
	public final static int QUERY_CONNECT_CODE_RSP =230;
	public final static int SET_CONNECT_CODE_RSP =240;
	public final static int NETWORK_INFO_CHANGED_RSP =250;
	public final static int WATCH_HAND_SHAKE_RSP =220;
	/**
	 * Equal to 200, the same value LampStateManager uses for its finish message, though they are
	 * sent to separate handlers.
	 */
	public final static int CMD_TIMER =200; //设备UI定时器
	public final static int CMD_EXE_ERR_IO = 500;
	
	
	public final static int CMD_SET_VOLUME = 100;      //配置音量
	public final static int CMD_SET_BRIGHTNESS = 110;  //配置灯的亮度
	
	private static SettingManager instance;
	public static final int brightnessEmpty = 255;
	public static final int STATUS_FREE = 0;
	public static final int STATUS_BUSY = 1;
	
	
	private SettingManager(){
		
	}
	
	public static SettingManager getInstance(){
		if(instance == null){
			instance = new SettingManager();
		}
		return instance;
	}
	
	
	
	
}
