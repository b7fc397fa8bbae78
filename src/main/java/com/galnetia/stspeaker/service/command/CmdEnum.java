/*
 * Lists each command kind. CmdPacketFactory maps every constant to one packet class and records it
 * on the packet through setCmdType.
 */
package com.galnetia.stspeaker.service.command;

public enum CmdEnum {
	ConfigEnd,
	ConfigStart,
	HandShake,
	LampBrightness,
	LampOnOff,
	QueryLampState,
	QueryNodeName,
	QuerySpeakerState,
	QueryEnumSlave,
	QueryConnectCode,
	SetConnectCode,
	SetNodeName,
	SoundChannel,
	SoundEQ,
	SoundMute,
	SoundVolume,
	SetIDAddress,
	SetConfiguration,
	QueryConfiguration,
	SetIDAddressD,
	QueryGenericInfo,
	GetAudioSourceSwitch,
	SetAudioSourceSwitch
}
