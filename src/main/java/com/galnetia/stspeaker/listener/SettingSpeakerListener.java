/*
 * Declares callbacks that receive a speaker id with a mute or channel state.
 */
package com.galnetia.stspeaker.listener;

public interface SettingSpeakerListener {

	public void onSettingSpeakerMuteFinished(int speakerId, int muteState);
	
	public void onSettingSpeakerChannelFinished(int speakerId, int channelState);
	
}
