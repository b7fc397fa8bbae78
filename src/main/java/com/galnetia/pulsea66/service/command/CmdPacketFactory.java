/*
 * Turns a CmdEnum into a packet ready to be filled. Each constant selects one packet class; the
 * factory then writes the client source address into that packet's frame and records the requested
 * type. Callers then set the destination and parameters, call prepareSend, and read getSendData.
 */
package com.galnetia.pulsea66.service.command;

public class CmdPacketFactory {
    /**
     * The constructor is private, so packets are only obtained through the static method.
     */
    private CmdPacketFactory() {
    }

    /**
     * Creates a new packet on every call, so two callers never share one frame array.
     */
    public static BaseCmdPacket CreateCmdPacket(CmdEnum cmdEnum) {
        BaseCmdPacket cmdPacket = null;
        switch (cmdEnum) {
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

            case SetSimulative:
                cmdPacket = new SetSimulativeCmd();
                break;

            case Authentication:
                cmdPacket = new AuthenticationCmd();
                break;

            case QueryGenericInfo:
                cmdPacket = new QueryGenericInfo();
                break;

            case SetBluetoothName:
                cmdPacket = new SetBluetoothName();
                break;
            
            case SetLampColor:
            	cmdPacket = new SetLampColorCmd();
            	break;
            	
            case QueryLampScene:
            	cmdPacket = new QueryLampSceneCmd();
            	break;
            	
            case SetColorSceneMode:
            	cmdPacket = new SetColorSceneModeCmd();
            	break;
            	
            case SetLampTimedOff:
            	cmdPacket = new SetLampTimedOffCmd();
            	break;
            	
            case QueryTimedOffCongfig:
            	cmdPacket = new QueryTimedOffCongfigCmd();
            	break;

            default:
                break;
        }
        // Every packet starts with source address ADDR_CLIENT, stored as FE FF FF FF in bytes 1 to
        // 4. The destination stays zero until the caller sets it.
        cmdPacket.setSrcAddress(BaseCmdPacket.ADDR_CLIENT);
        // Set here because the packet constructors don't set it; getCmdType later returns exactly
        // this constant.
        cmdPacket.setCmdType(cmdEnum);

        return cmdPacket;
    }
}
