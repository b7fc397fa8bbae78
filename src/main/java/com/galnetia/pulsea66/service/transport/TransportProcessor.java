/*
 * Joins the command pipeline to the BLE engine. writeCmd clears stale results for a command type
 * and sends the packet bytes through the engine. The read thread rebuilds notified bytes into
 * responses and hands them to mReadListener, which lets the first matching filter parse the
 * response and pushes its result onto that command type's stack. getRespose polls the stack. Both
 * the stacks and the response map are shared across threads under the mRspMap lock. start must run
 * before submitted work executes, and after shutdown the queue is gone, so submit can no longer be
 * used.
 */
package com.galnetia.pulsea66.service.transport;

import android.util.Log;

import com.galnetia.pulsea66.service.command.BaseCmdPacket;
import com.galnetia.pulsea66.service.command.CmdEnum;
import com.galnetia.pulsea66.service.response.RespResult;
import com.galnetia.pulsea66.service.response.filter.AuthenticationFilter;
import com.galnetia.pulsea66.service.response.filter.BaseFilter;
import com.galnetia.pulsea66.service.response.filter.QueryConfigurationFilter;
import com.galnetia.pulsea66.service.response.filter.QueryGenericInfoFilter;
import com.galnetia.pulsea66.service.response.filter.QueryLampSceneFilter;
import com.galnetia.pulsea66.service.response.filter.QueryLampStateFilter;
import com.galnetia.pulsea66.service.response.filter.QueryNodeNameFilter;
import com.galnetia.pulsea66.service.response.filter.QueryTimingOnoffFilter;
import com.galnetia.pulsea66.service.work.requst.Work;
import com.galnetia.pulsea66.service.work.requst.WorkQueue;
import com.galnetia.pulsea66.service.work.response.OnReadResponseListener;
import com.galnetia.pulsea66.service.work.response.ReadRepThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class TransportProcessor {
    private static final String TAG = TransportProcessor.class.getSimpleName();

    private WorkQueue mWorkQueue;
    private ReadRepThread mReadThread;
    private BleEngine mBleEngine;
    /**
     * One stack per command type that expects a reply; results for types not listed here are
     * dropped.
     */
    private HashMap<CmdEnum, Stack<RespResult>> mRspMap;

    private ArrayList<BaseFilter> mRspFilter;

    /**
     * Only a BleEngine is accepted, since the cast fails for any other engine. The read thread is
     * handed to the engine here so notifications reach it.
     */
    public TransportProcessor(Engine engine) {
        mBleEngine = (BleEngine) engine;

        mRspFilter = new ArrayList<BaseFilter>();
        mRspFilter.add(new QueryLampStateFilter());
        mRspFilter.add(new QueryNodeNameFilter());
        mRspFilter.add(new QueryConfigurationFilter());
        mRspFilter.add(new AuthenticationFilter());
        mRspFilter.add(new QueryGenericInfoFilter());
        mRspFilter.add(new QueryLampSceneFilter());
        mRspFilter.add(new QueryTimingOnoffFilter());

        mRspMap = new HashMap<CmdEnum, Stack<RespResult>>();
        mRspMap.put(CmdEnum.QueryLampState, new Stack<RespResult>());
        mRspMap.put(CmdEnum.QueryNodeName, new Stack<RespResult>());
        mRspMap.put(CmdEnum.QueryConfiguration, new Stack<RespResult>());
        mRspMap.put(CmdEnum.Authentication, new Stack<RespResult>());
        mRspMap.put(CmdEnum.QueryGenericInfo, new Stack<RespResult>());
        mRspMap.put(CmdEnum.QueryLampScene, new Stack<RespResult>());
        mRspMap.put(CmdEnum.QueryTimedOffCongfig, new Stack<RespResult>());

        mReadThread = new ReadRepThread();
        mWorkQueue = new WorkQueue();
        mBleEngine.setReadThread(mReadThread);
        mReadThread.setOnReadResponseListener(mReadListener);
    }

    public boolean initialize() {
        return mBleEngine.initialize();
    }

    /**
     * Each thread is started only if it is not already running, so a repeated start call skips
     * threads that are alive.
     */
    public void start() {
        Log.d(TAG, "TransportProcessor is start");
        if (mReadThread != null && !mReadThread.isAlive()) {
            Log.d(TAG, "TransportProcessor read thread is start !!");
            mReadThread.start();
        }
        if (mWorkQueue != null && !mWorkQueue.isAlive()) {
            Log.d(TAG, "TransportProcessor work thread is start !!");
            mWorkQueue.start();
        }
    }

    public void submit(Work w) {
        mWorkQueue.submit(w);
    }

    /**
     * Runs for each complete response. Filters are tried in list order and the first whose isLegal
     * accepts the data wins; later filters never see it.
     */
    private OnReadResponseListener mReadListener = new OnReadResponseListener() {
        @Override
        public void onReadResponse(byte[] data) {
            for (BaseFilter rsp : mRspFilter) {
                if (rsp.isLegal(data)) {
                    rsp.excute();
                    synchronized (mRspMap) {
                        Log.d(TAG, "TransportProcessor readCmd cmd = " + rsp.getCmdType());
                        if (mRspMap.get(rsp.getCmdType()) != null) {
                            mRspMap.get(rsp.getCmdType()).add(rsp.getResult());
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Returns false on any exception thrown while packing or writing. It returns true without
     * sending when the packet has no data or the engine is null.
     */
    public boolean writeCmd(BaseCmdPacket cmdPacket) {
        try {
            Log.d(TAG, "TransportProcessor writeCmd begin");
            cmdPacket.prepareSend();
            byte[] data = cmdPacket.getSendData();
            if (data != null) {
                Log.d(TAG, "writeCmd ! " + cmdPacket.getCmdType() + "--> " + printBuffer(data));
                // Old results for this type are cleared before sending, so getRespose cannot
                // return a reply to an earlier request.
                synchronized (mRspMap) {
                    Stack<RespResult> pending = mRspMap.get(cmdPacket.getCmdType());
                    if (pending != null) {
                        pending.clear();
                    }
                }
                if (mBleEngine != null) {
                    return mBleEngine.writeValue(data);
                } else {
                    Log.w(TAG, "TransportProcessor writeCmd, the mBleEngine is null !!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Polls every 10 ms with no time limit until a result for this command type arrives; only
     * interruption ends the wait early. The stack pops the newest result, so older ones stay
     * queued until the next write of that command type clears them.
     */
    public RespResult getRespose(BaseCmdPacket cmd) throws InterruptedException {
        CmdEnum cmdType = cmd.getCmdType();
        // The condition fails only for a command type with no stack, which returns an empty
        // RespResult at once.
        while (mRspMap.get(cmdType) != null) {
            synchronized (mRspMap) {
                if (mRspMap.get(cmdType) != null && mRspMap.get(cmdType).size() > 0) {
                    RespResult result = mRspMap.get(cmdType).pop();
                    if (result != null) {
                        Log.d(TAG, "TransportProcessor getRespose result" + result.getCmd());
                        return result;
                    }
                }
            }
            Thread.sleep(10);
        }
        return new RespResult();
    }

    private String printBuffer(byte[] data) {
        StringBuilder str = new StringBuilder();
        str.append("[ ");
        for (byte b : data) {
            str.append(b).append(" ");
        }
        str.append("]");
        return str.toString();
    }


    /**
     * The engine is closed first, which unregisters its receiver so no more notified bytes reach
     * the read thread. Both threads are stopped next. The nulled references then make start a
     * no-op.
     */
    public void shutdown() {
        Log.d(TAG, "TransportProcessor is shutDown");
        if (mBleEngine != null) {
            mBleEngine.close();
        }
        if (mReadThread != null) {
            mReadThread.shutdown();
        }
        if (mWorkQueue != null) {
            mWorkQueue.shutdown();
        }
        mReadThread = null;
        mWorkQueue = null;
    }
    
}
