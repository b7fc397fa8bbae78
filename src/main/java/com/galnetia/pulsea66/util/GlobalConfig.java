/*
 * Process-wide settings: a mutable user-center flag and a device code name string.
 */
package com.galnetia.pulsea66.util;

public class GlobalConfig {

	public static boolean showUserCenter = false;

    public static String NEXUS_5 = "hammerhead";
}
