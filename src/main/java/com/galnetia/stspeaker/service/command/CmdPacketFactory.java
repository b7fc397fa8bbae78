/*
 * Builds a packet for a CmdEnum value. A switch picks the subclass, then the factory stamps the
 * client source address and records the command kind. The destination address, the parameters and
 * the checksum are left to the caller, which must call prepareSend after its last change. Being in
 * the same package lets the factory reach the subclasses' protected constructors and setCmdType.
 */
package com.galnetia.stspeaker.service.command;

public class CmdPacketFactory {
	/**
	 * Private, so no instance can be made; only the static method is used.
	 */
	private CmdPacketFactory() {
		
	}
	
	/**
	 * Each of the 23 constants has its own case, so cmdPacket is non-null after the switch for any
	 * non-null cmd.
	 */
	public static BaseCmdPacket CreateCmdPacket(CmdEnum cmd) {
		BaseCmdPacket cmdPacket = null;
		
		switch (cmd) {
			case ConfigEnd:
				cmdPacket = new ConfigEndCmd();
				break;
			case ConfigStart:
				cmdPacket = new ConfigStartCmd();
				break;
			case HandShake:
				cmdPacket = new HandShakeCmd();
				break;
			case LampBrightness:
				cmdPacket = new LampBrightnessCmd();
				break;
			case LampOnOff:
				cmdPacket = new LampOnOffCmd();
				break;
			case QueryLampState:
				cmdPacket = new QueryLampStateCmd();
				break;
			case QueryNodeName:
				cmdPacket = new QueryNodeNameCmd();
				break;				
			case QuerySpeakerState:
				cmdPacket = new QuerySpeakerStateCmd();
				break;		
			case QueryConnectCode:
				cmdPacket = new QueryConnectCodeCmd();
				break;		
			case SetConnectCode:
				cmdPacket = new SetConnectCodeCmd();
				break;					
			case QueryEnumSlave:
				cmdPacket = new QueryEnumSlaveCmd();
				break;				
			case SetNodeName:
				cmdPacket = new SetNodeNameCmd();
				break;
			case SoundChannel:
				cmdPacket = new SoundChannelCmd();
				break;
			case SoundEQ:
				cmdPacket = new SoundEQCmd();
				break;
			case SoundMute:
				cmdPacket = new SoundMuteCmd();
				break;
			case SoundVolume:
				cmdPacket = new SoundVolumeCmd();
				break;	
			case SetIDAddress:
				cmdPacket = new SetIDAddressCmd();
				break;	
			case SetConfiguration:
				cmdPacket = new SetConfigurationCmd();
				break;	
			case QueryConfiguration:
				cmdPacket = new QueryConfigurationCmd();
				break;		
			case SetIDAddressD: {
				cmdPacket = new SetIDAddressDCmd();
				break;
			}
			case QueryGenericInfo: {
				cmdPacket = new QueryGenericInfo();
				break;
			}
			case GetAudioSourceSwitch: {
				cmdPacket = new GetAudioSourceSwitchCmd();
				break;
			}
			case SetAudioSourceSwitch: {
				cmdPacket = new SetAudioSourceSwitchCmd();
				break;
			}
			default:
				break;
		}
		// Every packet leaves here with source address ADDR_CLIENT written into bytes 1 to 4 of
		// its frame.
		cmdPacket.setSrcAddress(BaseCmdPacket.ADDR_CLIENT);
		cmdPacket.setCmdType(cmd);
		return cmdPacket;
	}
}
