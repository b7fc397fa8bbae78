/*
 * Formats a byte count as a size string in KB, MB, GB or TB.
 */
package com.galnetia.amazon.util;

public final class StringFormatUtils {
	
	private StringFormatUtils() { }
	
	/**
	 * transform bite number into KB,MB,GB & TB
	 */
    public static String getBytesString(long size, boolean isThreeBitsAfterDecimalPoint) {
       final String[] units = new String[] {"KB", "MB", "GB", "TB"};
       double retSize = size;
       for (int i=0; i < units.length; i++) {
       		retSize /= 1024;
       	 	// Divides by 1024 for each unit and stops at the first value under 512. For example,
       	 	// 1048576 gives 1024 KB and then 1 MB. The flag picks two decimals or a rounded whole
       	 	// number.
       	 	if (retSize < 512) {
       	 		if (isThreeBitsAfterDecimalPoint) {
       	 			return String.format("%.2f %s", retSize, units[i]);
       	 		} else {
       	 			return String.format("%d %s", Math.round(retSize), units[i]);
       	 		}
       	 	}
       }
       return "∞";
    }
    
}
