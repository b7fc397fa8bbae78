/*
 * Gives callers a way to run one command against the lamp and get a RespResult. Each call builds
 * the packet through the factory. It fails fast with 500 after shutdown and 421 when the GATT
 * check fails, otherwise it submits a Work to the processor's queue. That Work writes the packet
 * and reports 200, or 400 when the write failed. excuteWithResponse blocks until the Work's result
 * arrives, and excuteNoResponse returns at once with a result the Work fills in later.
 */
package com.galnetia.pulsea66.service.transport;

import android.util.Log;

import com.galnetia.pulsea66.service.command.BaseCmdPacket;
import com.galnetia.pulsea66.service.command.CmdEnum;
import com.galnetia.pulsea66.service.command.CmdPacketFactory;
import com.galnetia.pulsea66.service.response.RespResult;
import com.galnetia.pulsea66.service.work.requst.Work;

public class TransportService {
    private static final String TAG = TransportService.class.getSimpleName();

    private TransportProcessor mTransport;

    private BleEngine mEngine;
    private boolean mIsShutdown;
    
    public TransportService(BleEngine engine) {
        mEngine = engine;
        mTransport = new TransportProcessor(mEngine);
        mIsShutdown = false;
    }

    public boolean initialize() {
        Log.d(TAG, "TransportService init");
        return mTransport.initialize();
    }
    public void start() {
        Log.d(TAG, "TransportService start");
        mTransport.start();
    }

    public void shutdown() {
        Log.d(TAG, "TransportService shutdown");
        mIsShutdown = true;
        mTransport.shutdown();
        mTransport = null;
    }

    /**
     * Blocks the caller, polling every 2 ms, until finish copies a nonzero status into result.
     * getRespose has no time limit, so a command that never gets a reply keeps the caller waiting.
     * If the wait is interrupted, the result may still have status 0.
     */
    public RespResult excuteWithResponse(final CmdEnum cmdEnum, final long destAddress, final Object... value) {
        final BaseCmdPacket cmd = CmdPacketFactory.CreateCmdPacket(cmdEnum);
        final RespResult result = new RespResult();
        
        if(mIsShutdown || mTransport == null) {
            result.setStatus(500);
            return result;
        }
        
        // 421 means the GATT check failed, so nothing is queued.
        if(!mEngine.getmBleModule().checkGatt()) {
            Log.w(TAG, "gatt is disconnect");
            result.setStatus(421);
            return result;
        }

        mTransport.submit(new Work(cmdEnum) {
            @Override
            public void finish(RespResult r) {
                Log.d(TAG, "excuteWithResponse finish status is " + r.getStatus());
                result.copy(r);
            }

            @Override
            public RespResult doSomething() throws InterruptedException {
                RespResult rsp = new RespResult();
                // Parameters are set only when the queue thread runs the work, not at submit time.
                cmd.setDestAddress(destAddress).setParameter(value);
                boolean writeOk = mTransport.writeCmd(cmd);
                if (writeOk) {
                    // The reply object replaces rsp, so the write flag and status 200 are stamped
                    // onto it afterwards.
                    rsp = mTransport.getRespose(cmd);
                    rsp.setWriteSuccess(writeOk);
                    rsp.setStatus(200);
                }else {
                    rsp.setWriteSuccess(writeOk);
                    rsp.setStatus(400);
                }
                return rsp;
            }
        });
        try {
            while(result.getStatus() == 0) {
                Thread.sleep(2);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"excuteWithResponse end");
        return result;
    }
    
    /**
     * The result is returned before the queued work runs, so its status stays 0 until doSomething
     * copies the write outcome into it.
     */
    public RespResult excuteNoResponse(final CmdEnum cmdEnum, final long destAddress, final Object... value) {
        final BaseCmdPacket cmd = CmdPacketFactory.CreateCmdPacket(cmdEnum);
        final RespResult result = new RespResult();
        if(mIsShutdown || mTransport == null) {
            result.setStatus(500);
            return result;
        }
        
        if(!mEngine.getmBleModule().checkGatt()) {
            Log.w(TAG, "gatt is disconnect");
            result.setStatus(421);
            return result;
        }
        
        mTransport.submit(new Work(cmdEnum) {

            // Left empty because doSomething already copies its outcome into the caller's result.
            @Override
            public void finish(RespResult r) {
            }

            @Override
            public RespResult doSomething() throws InterruptedException {
                RespResult rsp = new RespResult();
                cmd.setDestAddress(destAddress).setParameter(value);
                boolean writeOk = mTransport.writeCmd(cmd);
                if(writeOk) {
                    rsp.setStatus(200);
                }else {
                    rsp.setStatus(400);
                }
                rsp.setWriteSuccess(writeOk);
                result.copy(rsp);
                return rsp;
            }
        });
        Log.d(TAG,"excuteNoResponse end");
        return result;
    }
}
