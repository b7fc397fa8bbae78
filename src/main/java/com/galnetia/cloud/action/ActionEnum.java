package com.galnetia.cloud.action;

/**
 * Ordinals are stored as action ids, so new values go only at the end.
 */
public enum ActionEnum {
	
	/**
	 * user connect action ,such as open app , close app, light action, turn on/off action
	 * in order to get data ,not change list sequence
	 */
	EMPTY,
	OPEN_APP,
	CLOSE_APP,
	CHANGE_LIGHT,
	CHANGE_SOUND,
	TURN_OFF_LIGHT,
	TURN_ON_LIGHT,
	TURN_OFF_SOUND,
	TURN_ON_SOUND,
	CONECT_TO_LAMP,
	DISCONNECTED_TO_LAMP
}
