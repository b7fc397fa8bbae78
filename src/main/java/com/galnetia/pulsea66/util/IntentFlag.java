/*
 * Gathers string constants, used as keys and type values, in one interface, so the classes that
 * exchange them share identical spelling.
 */
package com.galnetia.pulsea66.util;

public interface IntentFlag {
	
    public final static String IsFromA66 = "isFromA66";
    public final static String IsAutoConnect = "isAutoConnect";
    public final static String IsEnterError = "isEnterError";
    public final static String C01Falg = "pulse";
    public final static String A66Falg = "pulse_solo";
    public final static String TypeFlag = "type";
    public static final String DeviceType = "deviceType";
    public static final String IsFromMenu= "isfromMenu";
}
