/*
 * Holds the state of one node in the speaker group: its address and index, name, connection code,
 * speaker settings, lamp settings and type flags, all in mutable fields behind plain getters and
 * setters. The four constructors set growing subsets of the fields and leave the rest at Java
 * defaults, apart from audioSourceSwitch, which starts at -1. SLSmartSpeakerConfig.getNodeName
 * reads the address and the audio box and dongle flags to pick a node's stored or default name.
 */
package com.galnetia.stspeaker;

public class NodeInfo {
    
	private int index;
	/**
	 * Address 0 equals SLSmartSpeakerConfig.mastDeviceAddress, which getNodeName treats as the
	 * master. Any other value is cast to int and turned into a decimal string, which is the key
	 * used to look up a saved name.
	 */
	private long nodeAddr;
	private String nodeName;
	private String macAddress;
	private long connectCode;
	
	private boolean rememberOn = false;
	
	private int speakerChannel;
	private int speakerMute;
	private int speakerEQ;
	private int speakerVolume1;
	private int speakerVolume2;
	
	private int lampOnOff;
	/**
	 * No constructor sets this field, so it stays 0 until setRealLampBrightness1 is called, and it
	 * is kept apart from lampBrightness1.
	 */
	private int realLampBrightness1;
	private int lampBrightness1;
	private int lampBrightness2;
	private int lampColor;
	
	/**
	 * Starts at -1 rather than 0, and no constructor changes it, so it reads -1 until
	 * setAudioSourceSwitch is called.
	 */
	private int audioSourceSwitch = -1;
	private int reQueryTimes;
	private int producetId;
	

	
	public int getAudioSourceSwitch() {
		return audioSourceSwitch;
	}

	public void setAudioSourceSwitch(int audioSourceSwitch) {
		this.audioSourceSwitch = audioSourceSwitch;
	}

	public int getRealLampBrightness1() {
		return realLampBrightness1;
	}

	public void setRealLampBrightness1(int realLampBrightness1) {
		this.realLampBrightness1 = realLampBrightness1;
	}

	/**
	 * When the node has the master address, getNodeName uses this flag to pick the audio box name
	 * instead of the master name.
	 */
	private boolean isAudioBox;
	
	public boolean isAudioBox() {
		return isAudioBox;
	}

	public void setAudioBox(boolean isAudioBox) {
		this.isAudioBox = isAudioBox;
	}

	public boolean isSingleLight() {
		return isSingleLight;
	}

	public void setSingleLight(boolean isSingleLight) {
		this.isSingleLight = isSingleLight;
	}

	private boolean isSingleLight;
	
	public boolean isDongle() {
		return isDongle;
	}

	public void setDongle(boolean isDongle) {
		this.isDongle = isDongle;
	}

	/**
	 * For a node that is not the master, getNodeName uses this flag to choose the dongle default
	 * name instead of the satellite default.
	 */
	private boolean isDongle;
	
	
	
	private boolean isActived;

	public boolean isActived() {
		return isActived;
	}

	public void setActived(boolean isActived) {
		this.isActived = isActived;
	}

	public NodeInfo() {
		super();
	}

	public NodeInfo(long addr){
		super();
		this.nodeAddr = addr;
	}
	
	public NodeInfo(long nodeAddr, int nodeIndex){
		super();
		this.nodeAddr = nodeAddr;
		this.index = nodeIndex;
	}
	
	public NodeInfo(long nodeAddr, int nodeIndex, String nodeName){
		super();
		this.nodeAddr = nodeAddr;
		this.index = nodeIndex;
		this.nodeName = nodeName;
	}
	
	/**
	 * Parameters run channel, EQ, mute and the two volumes, then lamp on/off, colour and the two
	 * brightnesses, an order unlike the fields, so positional int arguments are easy to swap.
	 * macAddress, the type flags and the remaining fields keep their defaults.
	 */
	public NodeInfo(long nodeAddr, int nodeIndex, String nodeName, long connCode, int speakerChannel, int speakerEQ, int speakerMute,
			int speakerVolumn1, int speakerVolume2, int lampOnOff, int lampColor, int lampBrightness1, int lampBrightness2) {
		super();
		this.nodeAddr = nodeAddr;
		this.index = nodeIndex;
		this.nodeName = nodeName;
		
		this.connectCode = connCode;
		
		this.speakerEQ = speakerEQ;
		this.speakerMute = speakerMute;
		this.speakerChannel = speakerChannel;
		this.speakerVolume1 = speakerVolumn1;
		this.speakerVolume2 = speakerVolume2;
		
		this.lampOnOff = lampOnOff;
		this.lampBrightness1 = lampBrightness1;
		this.lampBrightness2 = lampBrightness2;
		this.lampColor = lampColor;
		
	}

	public int getNodeIndex() {
		return index;
	}
	
	public void setNodeIndex(int index) {
		this.index = index;
	}

	public long getNodeAddr() {
		return nodeAddr;
	}
	
	/**
	 * The int argument widens to the long field, so an address outside int range can only be set
	 * through a constructor.
	 */
	public void setNodeAddr(int nodeAddr) {
		this.nodeAddr = nodeAddr;
	}
	
	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public long getConnectCode() {
		return connectCode;
	}
	
	public void setConnectCode(long connectCode) {
		this.connectCode = connectCode;
	}
	
	public int getLampOnOff() {
		return lampOnOff;
	}

	public void setLampOnOff(int lampOnOff) {
		this.lampOnOff = lampOnOff;
	}

	public int getLampBrightness1() {
		return lampBrightness1;
	}

	public void setLampBrightness1(int lampBrightness1) {
		this.lampBrightness1 = lampBrightness1;
	}

	public int getLampBrightness2() {
		return lampBrightness2;
	}

	public void setLampBrightness2(int lampBrightness2) {
		this.lampBrightness2 = lampBrightness2;
	}

	public int getLampColor() {
		return lampColor;
	}

	public void setLampColor(int lampColor) {
		this.lampColor = lampColor;
	}

	public int getSpeakerEQ() {
		return speakerEQ;
	}

	public void setSpeakerEQ(int speakerEQ) {
		this.speakerEQ = speakerEQ;
	}

	public int getSpeakerMute() {
		return speakerMute;
	}

	public void setSpeakerMute(int speakerMute) {
		this.speakerMute = speakerMute;
	}

	public int getSpeakerVolume1() {
		return speakerVolume1;
	}

	public void setSpeakerVolume1(int speakerVolume1) {
		this.speakerVolume1 = speakerVolume1;
	}

	public int getSpeakerVolume2() {
		return speakerVolume2;
	}
	
	public boolean isRememberOn() {
		return rememberOn;
	}

	public void setSpeakerVolume2(int speakerVolume2) {
		this.speakerVolume2 = speakerVolume2;
	}
	
	public int getSpeakerChannel() {
		return speakerChannel;
	}

	public void setSpeakerChannel(int speakerChannel) {
		this.speakerChannel = speakerChannel;
	}

	public void setRememberOn(boolean confOn) {
		this.rememberOn = confOn;
	}
	
	public int getReQueryTimes() {
		return reQueryTimes;
	}

	public void setReQueryTimes(int reQueryTimes) {
		this.reQueryTimes = reQueryTimes;
	}

	public int getProducetId() {
		return producetId;
	}

	public void setProducetId(int producetId) {
		this.producetId = producetId;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
}
