/*
 * Shared helpers that cache the app font and turn a device-type string, the speaker service's
 * flags or a node's product id into a localized model name or a DeviceType. The three
 * getDeviceName overloads fall back differently: null, the pulse name, or an empty string.
 */
package com.galnetia.stspeaker.util;

import android.content.Context;
import android.graphics.Typeface;

import com.galnetia.stspeaker.NodeInfo;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.service.SLSpeakerService;

public final class Util {
	private static Typeface mTypeface;
	
	/**
	 * Created from the asset on the first call and kept in a static field for all later calls.
	 */
	public static Typeface getTypeface(Context context){
	    if(mTypeface == null){
	        mTypeface = Typeface.createFromAsset (context.getApplicationContext ().getAssets (), "fonts/th.ttf");
	    }
	    return mTypeface;
	}
	
	public static boolean isEmptyName(String name){
	    boolean isValid = true;
	    
	    
	    return isValid;
	}

	/**
	 * Compares against each constant's name, so the string must match exactly, e.g. "SOLOPRO"; any
	 * other string, lowercase included, gives null.
	 */
	public static String getDeviceName(Context context, String deviceType) {
		if (deviceType.equals(DeviceType.PULSE.toString())) {
			return context.getString(R.string.access_selector_pulse);
		}
		
		if (deviceType.equals(DeviceType.BOX.toString())) {
			return context.getString(R.string.access_selector_link);
		}
		
		if (deviceType.equals(DeviceType.SOLO.toString())) {
			return context.getString(R.string.access_selector_solo);
		}
		
		if (deviceType.equals(DeviceType.PS.toString())) {
			return context.getString(R.string.access_selector_s);
		}
		
		if (deviceType.equals(DeviceType.PULSE2.toString())) {
			return context.getString(R.string.access_selector_pulse_2);
		}
		
		if (deviceType.equals(DeviceType.SOLOPRO.toString())) {
			return context.getString(R.string.access_selector_solo_pro);
		}
		
		if (deviceType.equals(DeviceType.PULSEWAVE.toString())) {
			return context.getString(R.string.access_selector_pulse_wave);
		}
		
		return null;
	}

	/**
	 * Checks isSingleLight before isAudioBox, so a service reporting both gets the S name;
	 * anything else falls back to the pulse name.
	 */
	public static String getDeviceName(Context context,
			SLSpeakerService mSpeakerService) {
		if (mSpeakerService.isSingleLight()) {
			return context.getString(R.string.access_selector_s);
		}

		if (mSpeakerService.isAudioBox()) {
			return context.getString(R.string.access_selector_link);
		}

		return context.getString(R.string.access_selector_pulse);
	}
	
	/**
	 * Product ids 1 to 5 map to model names and -1 to the pulse name; 0 or any other id gives an
	 * empty string.
	 */
	public static String getDeviceName(Context context, NodeInfo info) {
		if (info.getProducetId() == 1){
			return context.getString(R.string.access_selector_s);
		}
		
		if (info.getProducetId() == 2){
			return context.getString(R.string.access_selector_link);
		}
		
		if (info.getProducetId() == 3) {
			return context.getString(R.string.access_selector_pulse_2);
		}
		
		if (info.getProducetId() == 4) {
			return context.getString(R.string.access_selector_solo_pro);
		}
		
		if (info.getProducetId() == 5) {
			return context.getString(R.string.access_selector_pulse_wave);
		}
		
		if (info.getProducetId() == -1) {
			return context.getString(R.string.access_selector_pulse);
		}
		return "";
	}
	
	/**
	 * Checks isAudioBox first, the reverse of the service overload of getDeviceName, so a service
	 * reporting both flags maps to BOX here. Only a null service yields null, because the last
	 * branch covers every remaining case.
	 */
	public static DeviceType getDeviceType(SLSpeakerService mSpeakerService) {
		DeviceType deviceType = null;
		if (mSpeakerService != null) {
			if(mSpeakerService.isAudioBox()){
				deviceType = DeviceType.BOX;
			} else if(mSpeakerService.isSingleLight()){
				deviceType = DeviceType.PS;
			} else if(!mSpeakerService.isAudioBox() && !mSpeakerService.isSingleLight()){
				deviceType = DeviceType.PULSE;
			}
		} 
		return deviceType;
	}
}
