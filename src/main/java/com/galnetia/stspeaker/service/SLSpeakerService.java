/*
 * Keeps one shared service that sends speaker and lamp commands through a TransportService and
 * mirrors the replies into a cached list of NodeInfo entries. startService must give the transport
 * its input and output streams before any query or setter runs. queryEnumSlave then rebuilds the
 * node list, and the per-node queries fill in each entry by matching the reply's node address
 * against the cached addresses. Most setters send their command and then update the matching
 * cached entries from their own arguments, whatever the reply status, and several treat nodeId -1
 * as every cached node. Entry 0 of the list is treated as the master node.
 */
package com.galnetia.stspeaker.service;

import android.text.TextUtils;
import android.util.Log;

import com.galnetia.stspeaker.NodeInfo;
import com.galnetia.stspeaker.SLSmartSpeakerConfig;
import com.galnetia.stspeaker.manager.connect.engine.a2dp.A2dpEngine;
import com.galnetia.stspeaker.service.command.CmdEnum;
import com.galnetia.stspeaker.service.response.RespResult;
import com.galnetia.stspeaker.service.response.RespUtil;
import com.galnetia.stspeaker.service.transport.TransportService;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Only getInstance and shutDown are synchronized; the node list and the other fields are read and
 * written without any locking.
 */
public class SLSpeakerService
{
    /**
     * Created lazily by getInstance; shutDown sets it back to null, so the next getInstance builds
     * a fresh service with an empty list and a new transport.
     */
    private static SLSpeakerService mInstance = null;
    private TransportService mTransportService;
    /**
     * Node count taken from the last enumeration reply with status 200.
     */
    private int mNodeCount;
    /**
     * Result of the last handshake with status 200; stays 0 until one succeeds.
     */
    public int mHandShakeStatus = 0;
    /**
     * Order follows the enumeration reply, so index i matches the index given to NodeInfo;
     * getDeviceList hands out this same list object, so a caller's changes alter the cache.
     */
    public ArrayList<NodeInfo> mInitDevicelist;
    private static final int addrBroadCast = 0xffffffff;
    private static final int LAMP_ADDR = 0;
    /**
     * Volume from the last querySpeakerState reply with status 200, held within 0 to 100.
     */
    private int mSpeakerVolume;
    
    private SLSpeakerService()
    {
        mInitDevicelist = new ArrayList<>();
        mTransportService = new TransportService();
    }

    public synchronized static SLSpeakerService getInstance()
    {
        if (mInstance == null)
            mInstance = new SLSpeakerService();
        return mInstance;
    }

    /**
     * The singleton is cleared before the transport stops, so a caller still holding the old
     * reference reaches a stopped transport.
     */
    public synchronized void shutDown()
    {
        mInstance = null;
        mTransportService.shutDown();
    }

    public void startService(A2dpEngine engine)
    {
        // Takes the Bluetooth streams from the A2DP engine; both must be ready before any command
        // is sent.
        mTransportService.start(engine.getBtInputStream(), engine.getBtOutputStream());
    }
    
    public void startService(InputStream is, OutputStream os)
    {
        mTransportService.start(is, os);
    }

    public ArrayList<NodeInfo> getDeviceList()
    {
        return mInitDevicelist;
    }
    
    /**
     * A non-200 reply leaves the cached list as it was. A 200 reply replaces the list with one
     * NodeInfo per reported node. A 200 reply with no payload is rewritten to status 400 and
     * leaves the list empty.
     */
    public RespResult queryEnumSlave(long addrMaster, String deviceMasterAddress)
    {
    	Log.w("xxxxxxxxx", String.valueOf(deviceMasterAddress));
        RespResult rsp = mTransportService.excute(CmdEnum.QueryEnumSlave, addrMaster);
        if(rsp.getStatus()==200)
        {
        	// Clearing happens before the payload check, which is why a 200 reply without data
        	// ends with an empty list rather than the old one.
        	mInitDevicelist.clear();
        	mNodeCount = rsp.getResult();
        	if(rsp.getData() == null) 
        	{
        		rsp.setStatus(400);
        		return rsp;
			}
            int tempNodeAddr = 0;
            // The payload must hold at least 16 + 4 × count bytes. Example: with a count of 2,
            // bytes 16..19 = 01 00 00 00 give address 1, and bytes 20..23 = 00 00 00 00 give
            // address 0.
            for(int i = 0 ;i < mNodeCount; i++) {
                tempNodeAddr = 0;
                // node addresses are 4 little-endian bytes each, starting at offset 16
                for(int j =0;j<4;j++) 
                {
                    // Masking with 0xff stops the byte from sign-extending, so byte 0x80 at j = 1
                    // adds 0x8000. At j = 3 the same byte sets the int sign bit, so such addresses
                    // come out negative.
                    int tempI = (rsp.getData()[i*4+16+j]&0xff)<<(j*8);
                    tempNodeAddr += tempI;
                    
                }
                NodeInfo nodeInfo = new NodeInfo(tempNodeAddr, i);
                // Only the node at address 0 gets the MAC string, and only when a non-empty one
                // was passed.
                if(0 == tempNodeAddr && !TextUtils.isEmpty(deviceMasterAddress))
                {
                    nodeInfo.setMacAddress(deviceMasterAddress);         
                }      
                mInitDevicelist.add(nodeInfo);
          
            }
        }
        return rsp;
    }
    
    /**
     * On status 200 this clamps the reply result into the service volume and updates the cached
     * entry whose address equals the reply's node address. For nodeId 0 it also works out the
     * product type, which sends further commands. productID stays -1 for every other nodeId.
     */
    public RespResult querySpeakerState(long nodeId)
    {
        RespResult rsp = mTransportService.excute(CmdEnum.QuerySpeakerState, nodeId);
        int productID = -1;
        if(rsp.getStatus()==200)
        {
            // Clamped to 0..100; for example a result of 130 is stored as 100 and -5 as 0.
            mSpeakerVolume = rsp.getResult();
            
            if(mSpeakerVolume<0)
            {
                mSpeakerVolume=0;
            }
            
            if(mSpeakerVolume>100)
            {
                mSpeakerVolume=100;
            }
            
            for(int i = 0;i<mInitDevicelist.size();i++)
            {
                NodeInfo nodeInfo = mInitDevicelist.get(i);
                
                // Matching uses the address in the reply, not the nodeId argument.
                if(nodeInfo!=null && nodeInfo.getNodeAddr() == rsp.getNodeAddr())
                {
                    // Byte 17 is kept raw here because the audio-box test below compares it
                    // against 255 before it is clamped.
                    int temp = rsp.getIntFromData(17, 1);
                    Log.e("SLSpeakerService", "nodeId =" + i+"  getRealLampBrightness1  "+nodeInfo.getRealLampBrightness1()+"  temp "+temp);
                    if(nodeId == 0) {
                        // Issues a second transport command. productID stays -1 unless that reply
                        // has status 200 and its product bytes decode.
                        RespResult productidRsp = getInstance().queryGenericInfo();
                        if(productidRsp.getStatus()==200)
                        {
                            try {
                                byte[] data = productidRsp.getData();
                                productID = RespUtil.byteArrayToInt(data, 44, 4);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        if(productidRsp.getStatus()==404)
                        {
                            productID = -1;
                        }
                        Log.e("SLSpeakerService", "productID = " + productID);
                        // brightness marker 245 together with volume 255 identifies an audio box
                        if(nodeInfo.getRealLampBrightness1() == 245 && temp ==255) {
                            nodeInfo.setAudioBox(true);
                            nodeInfo.setSingleLight(false);
                            productID = 2;
                            RespResult AudioSourceSwitchrsp = getInstance().getAudioSourceSwitch();
                            if(AudioSourceSwitchrsp.getStatus()==200)
                            {
                                Log.e("SLSpeakerService", "AudioSourceSwitch = " + AudioSourceSwitchrsp.getResult());
                                nodeInfo.setAudioSourceSwitch(AudioSourceSwitchrsp.getResult());
                            }
                        }else if(productID == 1) {
                            nodeInfo.setSingleLight(true);
                            nodeInfo.setAudioBox(false);
                        }else if(productID == 2) {
                            nodeInfo.setSingleLight(false);
                            nodeInfo.setAudioBox(true);
                            RespResult AudioSourceSwitchrsp = getInstance().getAudioSourceSwitch();
                            if(AudioSourceSwitchrsp.getStatus()==200)
                            {
                                Log.e("SLSpeakerService", "AudioSourceSwitch = " + AudioSourceSwitchrsp.getResult());
                                nodeInfo.setAudioSourceSwitch(AudioSourceSwitchrsp.getResult());
                            }
                        }else if(productID == 3) {
                            nodeInfo.setSingleLight(false);
                            nodeInfo.setAudioBox(false);
                        }else if(productID == 4) {
                            nodeInfo.setSingleLight(true);
                            nodeInfo.setAudioBox(false);
                        }else if(productID == 5) {
                            nodeInfo.setSingleLight(false);
                            nodeInfo.setAudioBox(false);
                        }
                    }
                    // Clamping comes after product detection, so the raw 255 was still visible to
                    // the audio-box check.
                    if(temp<0)
                    {
                        temp = 0;
                    }
                    
                    if(temp>100)
                    {
                        temp=100;
                    }
                    // Nodes other than 0 get productID -1 written here.
                    nodeInfo.setProducetId(productID);
                    // Reply bytes 14, 15, 16 and 18 hold channel, EQ, mute and the second volume;
                    // only the first volume is clamped.
                    nodeInfo.setSpeakerChannel(rsp.getIntFromData(14, 1));
                    nodeInfo.setSpeakerEQ(rsp.getIntFromData(15, 1));
                    nodeInfo.setSpeakerMute(rsp.getIntFromData(16,1));
                    nodeInfo.setSpeakerVolume1(temp);
                    nodeInfo.setSpeakerVolume2(rsp.getIntFromData(18,1));
                    // Marks the node as having answered; the volume setters and list builders
                    // below rely on this flag.
                    nodeInfo.setActived(true);
                }
            }
        }
        return rsp;
    }
    
    /*
     * Query Lamp On/Off
     */
    public RespResult queryLampState(long nodeId)
    {
    	
        // On status 200 this updates the cached entry whose address matches the reply. It sets
        // on/off from byte 14 and brightness from bytes 15 and 16, each clamped to 0..100.
        RespResult rsp = mTransportService.excute (CmdEnum.QueryLampState, nodeId);
        
        if(rsp.getStatus()==200)
        {
            for(int i = 0;i<mInitDevicelist.size();i++)
            {
                NodeInfo node = mInitDevicelist.get(i);
                
                if(node!=null && node.getNodeAddr() == rsp.getNodeAddr())
                {
                	
                    node.setLampOnOff(rsp.getIntFromData(14, 1));
                    
                    int temp = rsp.getIntFromData(15, 1);
                    // temp1 and temp2 keep the raw bytes so the 255 and 245 markers can still be
                    // checked after clamping.
                    int temp1 = temp;
                    if(temp<0)
                    {
                        temp = 0;
                    }
                    
                    if(temp>100)
                    {
                        temp=100;
                    }
                    
                    node.setLampBrightness1(temp);
                    
                    
                    temp = rsp.getIntFromData(16, 1);
                    
                    int temp2 = temp;
                    if(temp<0)
                    {
                        temp = 0;
                    }
                    
                    if(temp>100)
                    {
                        temp=100;
                    }
                    // Both raw brightness bytes equal to 255 mark the node as a dongle and force
                    // its on/off to 1. The stored brightness values are then 100 each after
                    // clamping.
                    if ( temp1 == 255 && temp2 == 255) {
                    		node.setDongle(true);
                    		node.setLampOnOff(1);
                    }
                    // The raw 245 is kept only for node 0; querySpeakerState reads it to detect an
                    // audio box. The clamped brightness1 for that reply is 100.
                    if(temp1 == 245 && nodeId == 0) {
                    		node.setRealLampBrightness1(temp1);
                    	}
                    node.setLampBrightness2(temp);
                    node.setActived(true);
                }
            }
           
        }
        
        return rsp;
    }
    
    /**
     * Reads entry 0 only; returns false when the list is empty.
     */
    public Boolean isAudioBox() {
    	NodeInfo node = getNodeInfo(0);
    	if(node != null && node.isAudioBox()) {
    		return true;
    	}else {
    		return false;
    	}
    }
    
    /**
     * Returns -1 when entry 0 is missing or is not an audio box.
     */
    public int getAudioSourceSwitchNum() {
    	NodeInfo node = getNodeInfo(0);
    	if(node != null && node.isAudioBox()) {
    		return node.getAudioSourceSwitch();
    	}else {
    		return -1;
    	}
    }
    
    /**
     * Changes only the cache and sends no command; a node 0 that is not an audio box gets -1.
     */
    public void setAudioSourceSwitchNum(int num) {
    	NodeInfo node = getNodeInfo(0);
    	if(node != null && node.isAudioBox()) {
    		node.setAudioSourceSwitch(num);
    	}else if(node != null) {
    		node.setAudioSourceSwitch(-1);
    	}
    }
    
    public Boolean isSingleLight() {
    	NodeInfo node = getNodeInfo(0);
    	if(node != null && node.isSingleLight()) {
    		return true;
    	}else {
    		return false;
    	}
    }
    
    /**
     * Returns true as soon as any entry after index 0 is active. Lists of size 0 or 1 always give
     * false.
     */
    public boolean isAllActivedWithoutMaster(){
    	boolean isActived = false;
    	if(mInitDevicelist.size()>0) {
    		for(int i=1;i<mInitDevicelist.size();i++)
            {
    			if(mInitDevicelist.get(i).isActived()) {
    				isActived = true;
    				return isActived;
    			} 
            }
    	}
    	return isActived;
    }

    /**
     * Returns null only when the list is empty. On a non-empty list, a position out of range
     * throws IndexOutOfBoundsException.
     */
    public NodeInfo getNodeInfo(int position){
        return mInitDevicelist.size()>0?mInitDevicelist.get(position):null;
    }
    
    public RespResult handShake(long addrMaster)
    {
        RespResult rsp = mTransportService.excute(CmdEnum.HandShake, addrMaster);
        
        if(rsp.getStatus()==200)
        {
            // Saved only on status 200, so a failed handshake keeps the previous value.
            mHandShakeStatus = rsp.getResult();
            
            Log.d("GALNETIA", "SLSpeakerService handShake status = "+mHandShakeStatus);   
        }
    
        return rsp;
    }
    
    /**
     * Sends nothing and always reports status 200. It copies the locally configured name onto each
     * cached entry whose address equals nodeId.
     */
    public RespResult queryNodeNameCfg(long nodeId)
    {
        RespResult rsp = new RespResult();
        // names come from the local config, so no device query is sent
        rsp.setStatus(200);
        
        Log.d("GALNETIA", "SLSpeakerService queryNodeName nodeId = "+nodeId+", result.getStatus = "+rsp.getStatus());
        
        {
            for(int i = 0;i<mInitDevicelist.size();i++)
            {
                NodeInfo node = mInitDevicelist.get(i);
                
                if(node!=null && node.getNodeAddr() == nodeId)
                {
                    String strName = SLSmartSpeakerConfig.getNodeName(node);
                    
                    node.setNodeName(strName);
                }
            }
        }
        
        return rsp;
    }
    
    /**
     * On status 200 this reads the four bytes at offset 12 and stores them as a little-endian
     * number on the entry whose address matches the reply. A 200 reply without data becomes 400.
     */
    public RespResult queryConnectCode(long addrMaster)
    {
        RespResult rsp = mTransportService.excute(CmdEnum.QueryConnectCode, addrMaster);
        if(rsp.getStatus()==200){
        	byte[] bytcc = new byte[4];
        	if(rsp.getData() == null) 
        	{
        		rsp.setStatus(400);
        		return rsp;
			}
        	System.arraycopy(rsp.getData(), 12, bytcc, 0, 4);
        	int ccIndex=0;
        	for(ccIndex=0;ccIndex<bytcc.length;ccIndex++) {
        		if(bytcc[ccIndex] == 0) break; 
        	}
        	byte[] newConnectCode = new byte[ccIndex];
        	System.arraycopy(bytcc, 0, newConnectCode, 0, ccIndex);
        	for(int i = 0;i<mInitDevicelist.size();i++){
        		NodeInfo node = mInitDevicelist.get(i);
        		if(node!=null && node.getNodeAddr() == rsp.getNodeAddr()) {
        			// connect code is stored little-endian
        			long  cc= (long) (((bytcc[3] & 0xFF) << 24) | ((bytcc[2] & 0xFF) << 16) | ((bytcc[1] & 0xFF) << 8) | (bytcc[0] & 0xFF));
        			node.setConnectCode(cc);
        		}
        	}
        }
        return rsp;
    }
    
	public RespResult setConnectCode(long nodeId, Object ...value)
	{
		RespResult rsp = mTransportService.excute(CmdEnum.SetConnectCode, nodeId, value);
		// The log reads value[0], so at least one value must be passed or an
		// ArrayIndexOutOfBoundsException follows.
		Log.d("GALNETIA", "setConnectCode nodeAddr = "+nodeId+", cc = "+value[0].toString());
		return rsp;
	}
    
	
    public RespResult setIDAddress(long nodeId, Object ...value)
    {
        RespResult rsp = mTransportService.excute(CmdEnum.SetIDAddress, nodeId, value);
        return rsp;
    }
	
	/**
	 * On status 200 this removes the first cached entry whose address equals value[0]. value[0] is
	 * parsed through its string form, so it must print as a whole number.
	 */
	public RespResult setIDAddressD(long nodeId, Object ...value)
    {
        RespResult rsp = mTransportService.excute(CmdEnum.SetIDAddressD, nodeId, value);
        if(rsp.getStatus() == 200) 
        {
        	long addr = Long.valueOf(String.valueOf(value[0]));
            for(int i=0;i<mInitDevicelist.size();i++)
            {
            	NodeInfo nodeInfo = mInitDevicelist.get(i);
            	if(addr == nodeInfo.getNodeAddr())
            	{
            		mInitDevicelist.remove(i);
            		break;
            	}
            }
        }
        return rsp; 
    }
	
	public RespResult getAudioSourceSwitch()
    {
        // Always addressed to node 0, whichever node the caller has in mind.
        RespResult rsp = mTransportService.excute(CmdEnum.GetAudioSourceSwitch, (long)0);
       
        return rsp; 
    }
	    
	/**
	 * Only logs the decoded fields and returns the reply unchanged. querySpeakerState decodes the
	 * product ID from bytes 44..47 of the returned data again.
	 */
	public RespResult queryGenericInfo()
    {
        RespResult rsp = mTransportService.excute(CmdEnum.QueryGenericInfo, (long)0);
        if(rsp.getStatus()==200){
        	byte[] datas = rsp.getData();
        	byte[] bytname = new byte[32];
        	if(datas != null) 
        	{
        		// The name takes the 32 bytes at offset 12 and stops at the first zero byte; the
        		// payload must reach at least byte 57 for the serial read below.
        		System.arraycopy(datas, 12, bytname, 0, 32);
        		int ccIndex=0;
        		for(ccIndex=0;ccIndex<bytname.length;ccIndex++) {
        			if(bytname[ccIndex] == 0) break; 
        		}
        		String strName = null;
        		byte[] newName = new byte[ccIndex];
        		System.arraycopy(bytname, 0, newName, 0, ccIndex);
        		try {
				
        			strName = new String(newName,0,ccIndex,"UTF-8");
				
        			Log.d("GALNETIA", "queryGenericInfo name is : "+ strName);
				
        		} catch (UnsupportedEncodingException e) {
        			e.printStackTrace();
        		}
		
        		int productID = RespUtil.byteArrayToInt(datas, 44, 4);
        		int swVer = RespUtil.byteArrayToInt(datas, 48, 2);
        		int hwVer = RespUtil.byteArrayToInt(datas, 50, 2);
        		int sn = RespUtil.byteArrayToInt(datas, 52, 6);
				Log.e("GALNETIA", "queryGenericInfo productID="+productID+";swVer="+swVer+";hwVer="+hwVer+";sn="+sn);
    
        	}
		
        }

        return rsp;
    }

    public RespResult setLampOnOff(long nodeId,  Object ...value)
    {
        RespResult rsp = mTransportService.excute(CmdEnum.LampOnOff, nodeId, value);
        // value[0] is parsed through its string form, so it must print as an integer.
        int onOff = Integer.valueOf(String.valueOf(value[0]));//灯光开或关

        NodeInfo nodeInfo;
        // For -1 every cached entry is set. The address loop below then also runs and matches any
        // entry stored with address -1.
        if(-1 == nodeId)
        {
            for(int i = 0;i<mInitDevicelist.size();i++)
            {
                nodeInfo = mInitDevicelist.get(i);
                nodeInfo.setLampOnOff(onOff);
            }
        }

        for(int i = 0;i<mInitDevicelist.size();i++)
        {
            if(mInitDevicelist.get(i).getNodeAddr() == nodeId)
            {
                mInitDevicelist.get(i).setLampOnOff(onOff);
            }
        }   
        return rsp;  
    }
    
    public RespResult setAudioSourceSwitch(long nodeId,  Object ...value)
    {
        RespResult rsp = mTransportService.excute(CmdEnum.SetAudioSourceSwitch, nodeId, value);
        return rsp;    
    }
    
    /**
     * Both value[0] and value[1] are required and parsed as integers. The cache is updated
     * whatever the reply status.
     */
    public RespResult setLampBrightness(long nodeId,  Object ...value)
    {
        RespResult rsp = mTransportService.excute(CmdEnum.LampBrightness, nodeId, value);
        int brightness1 = Integer.valueOf(String.valueOf(value[0]));
        int brightness2 = Integer.valueOf(String.valueOf(value[1]));
        NodeInfo nodeInfo;
        if(-1 == nodeId)
        {
            // For -1, a 255 in one slot decides which field is written to every entry. For example
            // (-1, 255, 40) sets every brightness2 to 40 and leaves brightness1 as it was; with
            // both slots at 255, both fields become 255.
            if(brightness1 == 255)
            {
                for(int i = 0;i<mInitDevicelist.size();i++)
                {
                    nodeInfo = mInitDevicelist.get(i);
                    nodeInfo.setLampBrightness2(brightness2);
                }
            }
            
            if(brightness2 == 255)
            {
                for(int i = 0;i<mInitDevicelist.size();i++)
                {
                    nodeInfo = mInitDevicelist.get(i);
                    nodeInfo.setLampBrightness1(brightness1);
                }
            }
        }

        
        // For a matching address only brightness2 is cached; brightness1 is left as it was.
        for(int i = 0;i<mInitDevicelist.size();i++)
        {
            nodeInfo = mInitDevicelist.get(i);
            if(nodeInfo.getNodeAddr() == nodeId)
            {
                nodeInfo.setLampBrightness2(brightness2);
            }
        }
    
        return rsp;     
    }
    
    public RespResult setConfigStart(long nodeId)
    {
        RespResult rsp = mTransportService.excute(CmdEnum.ConfigStart, nodeId);
        
        return rsp;     
    }
    
    public RespResult setConfigEnd(long nodeId)
    {
        RespResult rsp = mTransportService.excute(CmdEnum.ConfigEnd ,nodeId);
        
        return rsp;     
    }
    
    public RespResult setNodeName(long nodeId, Object ...value)
    {
        RespResult rsp = mTransportService.excute(CmdEnum.SetNodeName, nodeId, value);
        
        String name = String.valueOf(value[0]);
        
        // The config key is nodeId cut to int, while the cache match below compares the full long.
        // queryNodeNameCfg reads names back from this config.
        SLSmartSpeakerConfig.setNodeName((int)nodeId, name);
        
        for(int i = 0;i<mInitDevicelist.size();i++)
        {
            if(mInitDevicelist.get(i).getNodeAddr() == nodeId)
            {
                mInitDevicelist.get(i).setNodeName(name);
            }
        }   
        return rsp;     
    }
    
    public RespResult setSoundEQ(long nodeId, Object ...value)
    {
        RespResult rsp = mTransportService.excute(CmdEnum.SoundEQ, nodeId, value);
        
        int eq = Integer.valueOf(String.valueOf(value[0]));
        
        // The EQ is always written to entry 0, whatever nodeId is, so the list must not be empty.
        mInitDevicelist.get(0).setSpeakerEQ(eq);
        
        return rsp;  
    }
    
    public RespResult setSoundMute(long nodeId, Object ...value)
    {
        RespResult rsp = mTransportService.excute(CmdEnum.SoundMute, nodeId, value);
        
        int mute = Integer.valueOf(String.valueOf(value[0]));
        
        NodeInfo nodeInfo;
        // Same pattern as setLampOnOff: -1 sets every entry, then any entry with the exact address
        // is set.
        if(-1 ==  nodeId)
        {
            for(int i = 0;i<mInitDevicelist.size();i++)
            {
                nodeInfo = mInitDevicelist.get(i);
                nodeInfo.setSpeakerMute(mute);
            }
        }

        for(int i = 0;i<mInitDevicelist.size();i++)
        {
            nodeInfo = mInitDevicelist.get(i);
            if(nodeInfo.getNodeAddr() == nodeId)
                nodeInfo.setSpeakerMute(mute);
        }   
        
        return rsp;     
    }
    
    public RespResult setSoundChannel(long nodeId, Object ...value)
    {
        RespResult rsp = mTransportService.excute(CmdEnum.SoundChannel, nodeId, value);
        
        int channel = Integer.valueOf(String.valueOf(value[0]));
        
        NodeInfo nodeInfo;
        // There is no -1 case here; only entries whose address equals nodeId get the channel.
        for(int i = 0;i<mInitDevicelist.size();i++)
        {
            nodeInfo = mInitDevicelist.get(i);
            if(nodeInfo.getNodeAddr() == nodeId)
                nodeInfo.setSpeakerChannel(channel);
        }   
        
        return rsp;     
    }
    
    public RespResult setSoundVolume(long nodeId, Object ...value)
    {
        Log.d("GALNETIA", "SLSpeakerService setSoundVolume begin");
        
        RespResult rsp = mTransportService.excute(CmdEnum.SoundVolume, nodeId, value);
        
        int volume1 = Integer.valueOf(String.valueOf(value[0]));
        
        Log.d("GALNETIA", "SLSpeakerService setSoundVolume result volume1 = "+volume1);
        
        NodeInfo nodeInfo;
        // Only active entries are touched, in both loops, so nodes never queried keep their old
        // volume.
        if(-1 ==  nodeId)
        {
            for(int i = 0;i<mInitDevicelist.size();i++)
            {
                nodeInfo = mInitDevicelist.get(i);
                if(nodeInfo.isActived())
                {
                    nodeInfo.setSpeakerVolume1(volume1);
                }
            }
        }

        for(int i = 0;i<mInitDevicelist.size();i++)
        {
            nodeInfo = mInitDevicelist.get(i);
            if(nodeInfo.isActived() && nodeInfo.getNodeAddr() == nodeId)
            {
                nodeInfo.setSpeakerVolume1(volume1);
                // A targeted volume also sets volume2 to 255 in the cache; the broadcast case
                // leaves volume2 as it was.
                nodeInfo.setSpeakerVolume2(255);
            }
        }   
        
        return rsp;     
    }
    
    public RespResult queryIsRemember()
    {
        Log.d("GALNETIA", "queryIsRemember");
        // Sent to node 0 with one extra int argument of 0. On status 200, entry 0 is written, so
        // enumeration must have filled the list first.
        RespResult rsp = mTransportService.excute(CmdEnum.QueryConfiguration, (long)0, (int)0);
        if(rsp.getStatus() ==  200)
        {
            int remember = rsp.getResult();
            mInitDevicelist.get(0).setRememberOn(rsp.getResult()==1);
            Log.d("GALNETIA", "queryIsRemember is : "+ remember);
        }
        return rsp;     
    }

    /**
     * The cache is set before the command is sent and is not rolled back if the reply fails.
     */
    public RespResult setLampRememberOn()
    {
        mInitDevicelist.get(0).setRememberOn(true);
        return setLampConfiguration(0, 1); 
    }
    
    public RespResult setLampRememberOff()
    {
        mInitDevicelist.get(0).setRememberOn(false);
        return setLampConfiguration(0, 0);  
    }
    

   /**
    * Always addressed to -1; the caller's values, (0, 1) or (0, 0), are passed through as the
    * command arguments.
    */
   private RespResult setLampConfiguration(Object ...value)
   {
       RespResult rsp = mTransportService.excute(CmdEnum.SetConfiguration, (long)-1, value);
       return rsp;
   }

   /**
    * True when any cached entry has this address; it does not check whether that node is active.
    */
   public boolean addPreDeviceIsSuccessful(long addr) 
   {
       for (int i = 0; i < mInitDevicelist.size(); i++) 
       {
           if (mInitDevicelist.get(i).getNodeAddr() == addr) 
           {
               return true;
           }
       }
       return false;
  }
   
   /**
    * Builds a new list that holds the same NodeInfo objects as the cache.
    */
   public ArrayList<NodeInfo> getActivedNodes() {
       
       ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
       for (NodeInfo node : mInitDevicelist)
       {
           if (node.isActived())
           {
               nodes.add(node); 
           }
       }
       return nodes;
   }
   
   
   /**
    * Active address-0 goes to the front, other active nodes are inserted at index 1, and inactive
    * nodes are appended. Example: [M(0, active), A(active), B(inactive), C(active)] builds [M],
    * [M, A], [M, A, B], then [M, C, A, B].
    */
   public ArrayList<NodeInfo> getOderNodeList(){

       ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
       
       for (NodeInfo node : mInitDevicelist)
       {
           if (node.isActived())
           {
               if(node.getNodeAddr() == 0)
               {
                 nodes.add(0, node);

               } else
               {
                  nodes.add(1, node); 
               }
           } else
           {
               nodes.add(node);
           }

       }  
       return nodes;
   }
   
   public ArrayList<NodeInfo> getOderNodeListWithoutDongle(){

       ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
       
       for (NodeInfo node : mInitDevicelist)
       {
    	   // Dongles are skipped. An active non-master node goes to index 0 when nothing is in the
    	   // list yet, otherwise to index 1.
    	   if(!node.isDongle()) {
           if (node.isActived())
           {
               if(node.getNodeAddr() == 0)
               {
                 nodes.add(0, node);

               } else
               {
                  nodes.add(nodes.isEmpty() ? 0 : 1, node); 
               }
           } else
           {
               nodes.add(node);
           }
    	   }
       }  
       return nodes;
   }
   
   public ArrayList<NodeInfo> getOderNodeListWithoutDongleAudioBox(){

       ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
       
       for (NodeInfo node : mInitDevicelist)
       {
    	   // Skips dongles and audio boxes. When cache entry 0 is an audio box, it is left out,
    	   // and each active non-master node goes to the front. So [box, A(active), B(active)]
    	   // gives [B, A].
    	   if(!node.isDongle() && !node.isAudioBox()) {
           if (node.isActived())
           {
               if(node.getNodeAddr() == 0)
               {
                 nodes.add(0, node);

               } else
               {
            	   if(mInitDevicelist.get(0).isAudioBox()) {
            		   nodes.add(0, node);
            	   }else {
            		   nodes.add(nodes.isEmpty() ? 0 : 1, node); 
            	   }
               }
           } else
           {
               nodes.add(node);
           }
    	   }
       }  
       return nodes;
   }
   
   /**
    * Despite the name, no entry is filtered out; the ordering is the same as in getOderNodeList,
    * audio boxes included.
    */
   public ArrayList<NodeInfo> getOderNodeListWithoutAudioBox(){

       ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
       
       for (NodeInfo node : mInitDevicelist)
       {
           if (node.isActived())
           {
               if(node.getNodeAddr() == 0)
               {
                 nodes.add(0, node);

               } else
               {
                   nodes.add(1, node); 
               }
           } else
           {
               nodes.add(node);
           }
    	   
       }  
       return nodes;
   }
}
