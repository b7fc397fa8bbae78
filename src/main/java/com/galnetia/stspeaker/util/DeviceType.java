/*
 * Lists the speaker models; Util matches device-type strings against these constant names.
 */
package com.galnetia.stspeaker.util;

public enum DeviceType {
	PULSE,SOLO,BOX,PS,PULSE2,SOLOPRO,PULSEWAVE;
}
