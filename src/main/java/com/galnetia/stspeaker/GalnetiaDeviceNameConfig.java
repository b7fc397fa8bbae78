/*
 * Keeps one shared map from the name strings that devices report to the product names shown for
 * them, built once when the single instance is created. getInstance reads the static field and
 * enters the synchronized syncInit only when the field is null. syncInit checks again, so just one
 * instance is constructed, and the constructor fills the map through initConfig. getConfig hands
 * out that same map object, so a change made by one caller is seen by every other caller.
 */
package com.galnetia.stspeaker;

import java.util.HashMap;

public class GalnetiaDeviceNameConfig {
	
	public static final String PULSE_IDNAME = "C01-BR30";
	public static final String SOLO_PRO_IDNAME = "Solo Pro";
	public static final String PULSE_S_IDNAME = "Pulse S C01-BR30";
	public static final String PULSE_LINK_IDNAME = "Pulse Link C01-BR30";
	public static final String PULSE_LINK__NEW_IDNAME="Pulse Link";
	public static final String PULSE_WAVE_IDNAME = "Galnetia Wave";
	public static final String BLEDEVICEDEFAULTNAME = "Pulse Solo";
	public static final String PULSE_2_IDNAME = "Pulse2";
	public static final String RGB_IDNAME = "Solo Color Plus";
	
	public static final String PULSE_PRODUCTNAME = "Pulse";
	public static final String SOLO_PRO_PRODUCENAME = "Solo Pro";
	public static final String PULSE_S_PRODUCTNAME = "Pulse S";
	public static final String PULSE_LINK_PRODUCENAME = "Pulse Link";
	public static final String PULSE_LINK_NEW_PRODUCENAME="Pulse Link";
	public static final String PULSE_WAVE_PRODUCENAME = "Pulse Wave";
	public static final String PULSE_2_PRODUCENAME = "Pulse 2";
	public static final String RGB_PRODUCENAME = "Solo Color Plus";
	
	private HashMap<String, String> nameConfig;
	
	private static GalnetiaDeviceNameConfig galnetiaDeviceNameConfig;
	
	private GalnetiaDeviceNameConfig() {
		this.initConfig();
	}
	
	private synchronized static void syncInit() {
		if (galnetiaDeviceNameConfig == null) {
			galnetiaDeviceNameConfig = new GalnetiaDeviceNameConfig();
		}
	}
	
	public static GalnetiaDeviceNameConfig getInstance() {
		if (galnetiaDeviceNameConfig == null) {
			syncInit();
		}
		return galnetiaDeviceNameConfig;
	}

	private void initConfig() {
		this.nameConfig = new HashMap<String, String>();
		this.nameConfig.put(PULSE_IDNAME, PULSE_PRODUCTNAME);
		this.nameConfig.put(PULSE_S_IDNAME, PULSE_S_PRODUCTNAME);
		this.nameConfig.put(PULSE_LINK_IDNAME, PULSE_LINK_PRODUCENAME);
		this.nameConfig.put(PULSE_WAVE_IDNAME, PULSE_WAVE_PRODUCENAME);
		this.nameConfig.put(PULSE_2_IDNAME,PULSE_2_PRODUCENAME);
		this.nameConfig.put(SOLO_PRO_IDNAME, SOLO_PRO_PRODUCENAME);
		// Unlike the other entries, this value comes from a string resource read through
		// SLApplication.mContext, so the first getInstance call must come after that context is
		// set.
		this.nameConfig.put(RGB_IDNAME, SLApplication.mContext.getString(R.string.rgb_name));
	}

	public HashMap<String, String> getConfig() {
		return this.nameConfig;
	}
}
