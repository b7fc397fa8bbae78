/*
 * Names the command kinds. CmdPacketFactory has one case per constant and records the chosen
 * constant on the packet through setCmdType.
 */
package com.galnetia.pulsea66.service.command;

public enum CmdEnum {
    ConfigEnd, ConfigStart, HandShake, LampBrightness, LampOnOff, QueryLampState, QueryNodeName, QuerySpeakerState, QueryEnumSlave,
    QueryConnectCode, SetConnectCode, SetNodeName, SoundChannel, SoundEQ, SoundMute, SoundVolume, SetIDAddress, SetSimulative, SetConfiguration, QueryConfiguration,
    Authentication, QueryGenericInfo, SetBluetoothName, SetLampColor, QueryLampScene, SetColorSceneMode, SetLampTimedOff, QueryTimedOffCongfig

}
