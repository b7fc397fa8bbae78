/*
 * Sends command packets on an output stream and sorts incoming frames into replies for each
 * command. One background thread runs readCmd, which passes each frame from readHdlcPkt to the
 * first filter whose isLegal accepts it. It then pushes that filter's RespResult onto the stack
 * for its command. Callers send with writeCmd and then poll getRespose. Both sides lock on mRspMap
 * before touching a stack.
 */
package com.galnetia.stspeaker.service.transport;

import android.util.Log;

import com.galnetia.stspeaker.service.command.BaseCmdPacket;
import com.galnetia.stspeaker.service.command.CmdEnum;
import com.galnetia.stspeaker.service.response.RespResult;
import com.galnetia.stspeaker.service.response.filter.BaseFilter;
import com.galnetia.stspeaker.service.response.filter.GetAudioSourceSwitchFilter;
import com.galnetia.stspeaker.service.response.filter.HandShakeFilter;
import com.galnetia.stspeaker.service.response.filter.QueryConfigurationFilter;
import com.galnetia.stspeaker.service.response.filter.QueryConnectCodeFilter;
import com.galnetia.stspeaker.service.response.filter.QueryEnumSlaveFilter;
import com.galnetia.stspeaker.service.response.filter.QueryGenericInfoFilter;
import com.galnetia.stspeaker.service.response.filter.QueryLampStateFilter;
import com.galnetia.stspeaker.service.response.filter.QueryNodeNameFilter;
import com.galnetia.stspeaker.service.response.filter.QuerySpeakerStateFilter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransportProcessor {
    /**
     * readCmd returns only when a read gives null while this flag is set, so a blocked is.read
     * holds the thread until data or end of stream arrives.
     */
    private  volatile boolean mSystemIsClosed = false;
    private  final ExecutorService mReadThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Stacks are last-in first-out, so getRespose takes the latest reply for a command and earlier
     * unclaimed ones stay beneath it.
     */
    private  HashMap<CmdEnum, Stack<RespResult>> mRspMap = new HashMap<CmdEnum, Stack<RespResult>>();
    private  ArrayList<BaseFilter> mRspFilter = new ArrayList<BaseFilter>();
    private OutputStream os;
    private InputStream is;
    
    /**
     * Any filter added here needs a stack for its command below; otherwise readCmd decodes its
     * frames and then drops them.
     */
    public TransportProcessor() {
		super();
		mRspFilter.add(new QueryEnumSlaveFilter());
		mRspFilter.add(new QuerySpeakerStateFilter());
		mRspFilter.add(new HandShakeFilter());
		mRspFilter.add(new QueryLampStateFilter());
		mRspFilter.add(new QueryNodeNameFilter());
		mRspFilter.add(new QueryConnectCodeFilter());
		mRspFilter.add(new QueryConfigurationFilter());
		mRspFilter.add(new QueryGenericInfoFilter());
		mRspFilter.add(new GetAudioSourceSwitchFilter());
		
		mRspMap.put(CmdEnum.QueryEnumSlave, new Stack<RespResult>());
		mRspMap.put(CmdEnum.QuerySpeakerState, new Stack<RespResult>());
		mRspMap.put(CmdEnum.HandShake, new Stack<RespResult>());
		mRspMap.put(CmdEnum.QueryLampState, new Stack<RespResult>());
		mRspMap.put(CmdEnum.QueryNodeName, new Stack<RespResult>());
		mRspMap.put(CmdEnum.QueryConnectCode, new Stack<RespResult>());
		mRspMap.put(CmdEnum.QueryConfiguration, new Stack<RespResult>());
		mRspMap.put(CmdEnum.QueryGenericInfo, new Stack<RespResult>());
		mRspMap.put(CmdEnum.GetAudioSourceSwitch, new Stack<RespResult>());
	}

	public void start(InputStream is, OutputStream os) {
    	this.is = is;
    	this.os = os;
    	Log.d("GALNETIA", "TransportProcessor is start");
    	mReadThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				readCmd();
			}
		});
    }
    
    /**
     * Returns true after a write and flush, and also when getSendData gives null and nothing is
     * sent. Returns false when os is null or any Exception or Error is thrown.
     */
    public boolean writeCmd(BaseCmdPacket cmdPacket) {
        boolean ret = false;
        try {
    		Log.d("GALNETIA", "TransportProcessor writeCmd begin");
    		// 准备发送的数据
    		cmdPacket.prepareSend();
    		byte[] data = cmdPacket.getSendData();
    		if(null != data) {
    			Log.d("TransportProcessor", "rep ====   "+Arrays.toString(data));
    			if (os == null) {
        			Log.e("GALNETIA", "TransportProcessor writeCmd os is NULL. err");
    				return ret;
    			}
                os.write(data);
                os.flush();
    		}
    		ret = true;
    	} catch (Exception e) {    		
    		e.printStackTrace();
    	} catch (Error e) {
    		e.printStackTrace();
    	} 
        return ret;
    }
    
    /**
     * Does not wait. It gives a new empty RespResult when the command has no stack, null when its
     * stack is empty, and otherwise the newest reply.
     */
    public RespResult getRespose(BaseCmdPacket cmd) {
    	RespResult result = null;
    	CmdEnum cmdEnum =  cmd.getCmdType();
    	if(mRspMap.get(cmdEnum) == null) {
    		result = new RespResult();
    	} else {
    		// Every key is put in the constructor, so the lookup outside the lock sees a fixed
    		// set; the size check and pop share the lock readCmd holds while adding.
    		synchronized (mRspMap) {
    			if(mRspMap.get(cmdEnum)!= null && mRspMap.get(cmdEnum).size()>0) {
        			result = mRspMap.get(cmdEnum).pop();
        			if (result != null) {
        				Log.d("GALNETIA", "TransportProcessor getRespose result" + result.getCmd());
        			}
    			}
			}
    	}
    	return result;
    }
    
    private void readCmd() {
        byte[] buf;
        while (true) {
            buf = readHdlcPkt();
            if (buf == null){
                if (mSystemIsClosed) return;
                continue;
            }
            
            for(int i=0; i<buf.length; ++i) {
            }
            
            
   			Log.d("TransportProcessor", "rsp ====   "+Arrays.toString(buf));
            for(BaseFilter rsp : mRspFilter) {
            	if (rsp.isLegal(buf)) {
                	// isLegal is what loads the frame into this filter, so excute must follow it
                	// on the same instance.
                	rsp.excute();   
                	synchronized (mRspMap) {
                		Log.d("GALNETIA", "TransportProcessor readCmd cmd = " + rsp.getCmdType());
                		if (mRspMap.get(rsp.getCmdType()) != null) {
                			// getResult builds a new RespResult, so the next frame through this
                			// filter leaves the stored one unchanged.
                			mRspMap.get(rsp.getCmdType()).add(rsp.getResult()); 
                		}
                		break;
					}
                }
            }
        }
    }
    
    public void shutDown() {
    	Log.d("SENDLED", "TransportProcessor is shutDown");
        // shutdown() stops the executor from taking new tasks. It does not interrupt the read loop
        // that is already running; the flag ends it at its next failed read.
        mSystemIsClosed = true;
        mReadThreadPool.shutdown();
    }
    
    // Reads one HDLC frame delimited by 0x7E, undoing 0x7D escapes
    private byte[] readHdlcPkt() {
        byte readbyte = 0;
        int pos = 0, flag_num = 0;
        boolean lastEsc = false;
        byte[] readbuf = new byte[512];
        while (true) {
            try {
                int raw = is.read();
                // End of stream also sets the closed flag, so readCmd exits on this null.
                if (raw < 0) {
                    mSystemIsClosed = true;
                    return null;
                }
                readbyte = (byte)raw;
                // A 0x7E with nothing collected is an opening flag or one of back-to-back flags,
                // so it is skipped rather than producing an empty frame.
                if ( readbyte == 0x7E && pos==0) {
                    continue;
                }
                
                if ( readbyte== 0x7E ) {
                    byte[] bytes = new byte[pos];
                    System.arraycopy(readbuf, 0, bytes, 0, pos);
                    return bytes;
                }

                boolean esc = lastEsc;
                // lastEsc follows the raw byte, not readbuf: raw 7D 5D 5E decodes to 7D 5E,
                // because the decoded 0x7D is not taken as a new escape.
                lastEsc = readbyte == 0x7D;
                if ( esc && pos>0 && readbuf[pos-1]==0x7D && readbyte == 0x5D ) {
                    // The stored 0x7D is overwritten in place, and pos-- with flag_num++ keeps pos
                    // plus flag_num equal to the raw bytes read for this frame.
                    readbyte = 0x7D; flag_num++; pos--;
                }
                
                if ( esc && pos>0 && readbuf[pos-1]==0x7D && readbyte == 0x5E ) {
                    readbyte = 0x7E; flag_num++; pos--;
                }
                readbuf[pos] = readbyte;
                pos++;
                // After 512 raw bytes without a closing flag, collection restarts at 0 and
                // overwrites the earlier bytes.
                if ( (pos+flag_num)>=readbuf.length ) {
                    pos = 0;
                    flag_num = 0;
                }
            }
            catch (Exception e) {
            	
                // Any exception ends the frame with null but leaves mSystemIsClosed unset, so
                // readCmd keeps reading.
                return null;
            }
        }
    }
}
