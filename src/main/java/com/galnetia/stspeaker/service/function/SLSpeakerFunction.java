/*
 * Runs two procedures over the SLSpeakerService singleton: startup initialization and pairing of a
 * new slave. Startup enumerates slaves, reads lamp state and reconciles the master's connect code
 * with the code stored through AddDeviceDao. Pairing sets the master to the universal code 0.
 * Delayed runnables on workThreadHandler then confirm it, copy the saved master code to the new
 * device and back to the master, handshake, add the slave address and report. updateActionState
 * moves between steps and restarts earlier ones, giving up after three failures of one kind. All
 * steps share rsp, mast_cc and new_device_addr.
 */
package com.galnetia.stspeaker.service.function;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galnetia.cloud.dao.AddDeviceDao;
import com.galnetia.cloud.dao.DaoManager;
import com.galnetia.stspeaker.AddActionState;
import com.galnetia.stspeaker.NodeInfo;
import com.galnetia.stspeaker.SLLOG;
import com.galnetia.stspeaker.SLSmartSpeakerConfig;
import com.galnetia.stspeaker.manager.LampStateManager;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.service.response.RespResult;

public class SLSpeakerFunction {

    /**
     * Last response from the service. Nearly every call here overwrites it, including the delayed
     * runnables, so it only means something right after the call that set it.
     */
    private RespResult rsp = null;
     /** 灯泡总数 **/
    private int mNodeCount = 0;
    /**
     * Counts the runs where the master did not read back code 0 after step one. The third miss
     * resets it and ends pairing with result 2.
     */
    private int mSetMasterPreCCFail = 0;
    /**
     * Counts read-backs in the address step where the master's code did not equal mast_cc. The
     * same limit of three applies.
     */
    private int mSetMasterCCInitFail = 0;
    /**
     * Counts failed handshakes with the new device. The same limit of three applies.
     */
    private int mHandShakeNewDeviceFail = 0;

    /**
     * Value of what on the systemDataInit reply; arg1 is 1 on success and 0 on failure.
     */
    public final static int SYSTEM_DATA_INIT_RSP = 3000;
    /**
     * Value of what on every pairing reply; arg1 is 1 for success, 0 for an I/O failure and 2 when
     * one kind of step failed three times.
     */
    public final static int ADD_NEW_DEVICE_RSP = 3010;
    /**
     * Only case in workThreadHandler's switch, and it does nothing.
     */
    private final static int HAND_SHAKE = 0;
     /** systemDataInit 的回调消息 **/
    private Message queryDataInitCallBack = null;
    /**
     * Template for pairing replies. Unlike queryDataInitCallBack it is kept after a reply, because
     * addDeviceCallBack sends copies of it and one pairing can send several replies.
     */
    private Message addNewDeviceCallBack = null;
     /** 主灯连接码 **/
    private long mast_cc;
     /** 正在匹配的设备 **/
    private long new_device_addr;

    /**
     * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
     * first calls getInstance. Every delayed pairing step and every slave deletion runs on that
     * thread; messages sent to it are only logged.
     */
    @SuppressLint("HandlerLeak")
    private Handler workThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("GALNETIA", "SLSpeakerFunction handleMessage = " + msg.what);
            switch (msg.what) {
                case HAND_SHAKE:
                    break;
            }
        }
    };

    private static SLSpeakerFunction mInstance = null;
        
    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls share one
     * object and one handler.
     */
    public static synchronized SLSpeakerFunction getInstance() {
        if (mInstance == null) {
            mInstance = new SLSpeakerFunction();
        }
        return mInstance;
    }
    
    /**
     * Returns false only when the slave enumeration answers 400; any other status returns true,
     * even when the caller is told of failure. The callback gets at most one reply, because
     * onQueryRsqFail and onQueryRsqFinish clear queryDataInitCallBack after sending. So when
     * querySingleLampState or preUpdateMasterCC has already reported failure, the later
     * onQueryRsqFinish sends nothing.
     */
    public boolean systemDataInit(Message callbakmsg) {
    	if(callbakmsg != null){
    		queryDataInitCallBack = callbakmsg;
    	}
    	
    	// A refresh passes no message; the saved address of the connected speaker stands in.
    	String masterAddress = callbakmsg != null ? (String) callbakmsg.obj : SLSmartSpeakerConfig.getBtAddress();
    	
    	RespResult rsp = SLSpeakerService.getInstance().queryEnumSlave(0,masterAddress);
        if (rsp.getStatus() == 400) {
        	
            onQueryRsqFail();
            return false;
            
        } else if(rsp.getStatus() == 200) {
            // On 200 the result holds the number of nodes, which getLampNodeCount returns.
            mNodeCount = rsp.getResult();
            Log.d("GALNETIA", "systemDataInit queryEnumSlave begin. mNodeCount = " + mNodeCount);
            LampStateManager.getInstance().queryState();
            // Entry 0 of mInitDevicelist is treated as the master throughout; with no entries
            // nothing can be checked, so failure is reported.
            if(SLSpeakerService.getInstance().mInitDevicelist.size() > 0){
            	querySingleLampState(0);
            	preUpdateMasterCC();
            	SLSpeakerService.getInstance().handShake(0);
            	SLSpeakerService.getInstance().queryIsRemember();
            	onQueryRsqFinish();
            }else{
            	onQueryRsqFail();
            }
            
            
        }else{
        	onQueryRsqFail();
        }
        return true;
    }
    
    public int getLampNodeCount(){
    	return mNodeCount;
    }
    
    
    /**
     * lampPosition must be a valid index into mInitDevicelist. A 400 from the lamp query reports
     * failure, and a 404 marks the device inactive. On 200 the speaker state is queried as well,
     * and a 400 or 404 from that also marks the device inactive. The name config is queried in
     * both the 404 and 200 cases.
     */
    public void querySingleLampState(int lampPosition){
    	
        rsp = null;
        long tempNodeAddr = SLSpeakerService.getInstance().mInitDevicelist.get(lampPosition).getNodeAddr();
		Log.d("tempNodeAddr", ""+tempNodeAddr);
		
        rsp = SLSpeakerService.getInstance().queryLampState(tempNodeAddr);
        if (rsp.getStatus() == 400) {
            onQueryRsqFail();
        } else if (rsp.getStatus() == 404) {
            SLSpeakerService.getInstance().mInitDevicelist.get(lampPosition).setActived(false);
            SLSpeakerService.getInstance().queryNodeNameCfg(tempNodeAddr);
        } else if (rsp.getStatus() == 200) {
            rsp = null;
            rsp = SLSpeakerService.getInstance().querySpeakerState(tempNodeAddr);
            
            SLSpeakerService.getInstance().queryNodeNameCfg(tempNodeAddr);
            
            if (rsp.getStatus() == 400) {
                onQueryRsqFail();
                SLSpeakerService.getInstance().mInitDevicelist.get(lampPosition).setActived(false);
            } else if (rsp.getStatus() == 404) {
            	SLSpeakerService.getInstance().mInitDevicelist.get(lampPosition).setActived(false);
            }
            
        }
        
	}
    
	
    /**
     * Sends at most once per stored callback, with arg1 1, then drops the callback so no second
     * reply goes out.
     */
    private void onQueryRsqFinish() {
        if (queryDataInitCallBack != null) {
            SLLOG.log("SLSpeakerFunction systemDataInit all info finish.");
            Log.d("GALNETIA", "onQueryRsqFinish begin");
            queryDataInitCallBack.what = SYSTEM_DATA_INIT_RSP;
            queryDataInitCallBack.arg1 = 1;
            queryDataInitCallBack.sendToTarget();
            queryDataInitCallBack = null;
        }
    }

    /**
     * Same as onQueryRsqFinish but with arg1 0.
     */
    private void onQueryRsqFail() {
        if (queryDataInitCallBack != null) {
            SLLOG.log("SLSpeakerFunction systemDataInit all info fail.");
            Log.d("GALNETIA", "onQueryRsqFail begin");
            queryDataInitCallBack.what = SYSTEM_DATA_INIT_RSP;
            queryDataInitCallBack.arg1 = 0;
            queryDataInitCallBack.sendToTarget();
            queryDataInitCallBack = null;
        }
    }
    
    /**
     * Stores the reply message only when one is given, so passing null keeps the one from an
     * earlier call. The log prints the address in hex; for example, 255 logs " = 0xff". The return
     * value covers step one only; later steps report through the callback.
     */
    public boolean addNewDevice(Message callbakmsg, long addr,Context context) {
    	if(callbakmsg != null){
    		addNewDeviceCallBack = callbakmsg;
    	}
    	
    	Log.d("GALNETIA", "SLSpeakerFunction addNewDevice addr = "+String.format(" = %#x", addr));
    	new_device_addr = addr;
    	return setPreConnectCode();
    }

    /**
     * Step one of pairing. It records the setMasterDefaultCode state under the address in hex
     * (0x1a2b is stored as "1a2b") and reads the master's code into mast_cc. It saves or restores
     * that code through updateMasterCC, then writes code 0 to the master. The confirmation
     * runnable is armed 8.5 s later only when the query and the write both succeed; otherwise
     * pairing ends with result 0.
     */
    private boolean setPreConnectCode() {
         /** 更新添加状态 **/
        mAddDeviceDao.updateDeviceState(AddActionState.setMasterDefaultCode.getValue(),
        		Long.toString(new_device_addr,16));
        rsp = SLSpeakerService.getInstance().queryConnectCode(0); 
        
        if (rsp.isWriteSuccess() && rsp.getStatus() != 400) {
            // After the query, the code is read from the entry 0 cached in mInitDevicelist.
            mast_cc = SLSpeakerService.getInstance().mInitDevicelist.get(0).getConnectCode();//查询到的当前的主灯的连接码
            Log.d("连接码日志   :","查询当前主灯的连接码--->"+mast_cc);
            Log.d("GALNETIA", "SLSpeakerFunction setPreConnectCode mast_cc = "+String.format(" = %#x", mast_cc));
            // If the master reported 0, mast_cc is taken from the database instead. Otherwise the
            // reported code is stored, so later steps can restore the master.
            updateMasterCC();
            
            Log.d("GALNETIA", "SLSpeakerFunction setPreConnectCode mast_cc = "+String.format(" = %#x", mast_cc));
            rsp = SLSpeakerService.getInstance().setConnectCode(0, 0x00000000);//将万能链接码0 设置给当前主灯
            Log.d("连接码日志", "将万能链接码0 设置给当前主灯");
            if (rsp.isWriteSuccess() && rsp.getStatus() != 400) {
                // Re-arms the step, since an earlier run may have left timerTag false or timerErr
                // true.
                timerTag = true;
                timerErr = false;
                
    			setMasterConnectCodeTimer();//稍后将之前主灯搜到的唯一连接码 设置给要添加的从灯
               
            } else {
                addDeviceCallBack(0);
                mAddDeviceDao.updateDeviceState(AddActionState.failState.getValue(),
                		Long.toString(new_device_addr,16));
                return false;
            }
        } else {
            Log.d("GALNETIA", "SLSpeakerFunction setPreConnectCode rsp RESP_IO_ERROR");
            // Unlike addDeviceCallBack, this builds a fresh message for the target of
            // addNewDeviceCallBack, so addNewDevice must already have set that callback.
            Message msg = new Message();
            msg.what = ADD_NEW_DEVICE_RSP;
            msg.arg1 = 0;
            msg.setTarget(addNewDeviceCallBack.getTarget());
            msg.sendToTarget();
            mAddDeviceDao.updateDeviceState(AddActionState.failState.getValue(),
            		Long.toString(new_device_addr,16));
            return false;
        }
        return true;
    }
        
    /**
     * Dispatches a pairing step. State 0 reruns step one when an address is set, and 1 writes code
     * 0 to the master and arms the first confirmation. State 2 only arms that confirmation, 3 arms
     * the address step and 4 arms the final success report. Returns false only when a step's
     * immediate write fails; every other state, including unknown ones, returns true.
     */
    private boolean updateActionState(int state) {
        Log.i("GALNETIA", "SLSpeakerFunction updateActionState state = " + state);
        switch (state) {
            case 0: {
                if (new_device_addr != 0) {
                    timerTag = true;
                    if (!setPreConnectCode()) {
                        return false;
                    }
                }
            }
            break;
            case 1: {           	
                rsp = SLSpeakerService.getInstance().setConnectCode(0, 0x00000000);
                if (!rsp.isWriteSuccess()) {
                    addDeviceCallBack(0);
                    return false;
                }
                timerTag = true;
                timerErr = false;
    			setMasterConnectCodeTimer();//稍后将之前主灯搜到的唯一连接码 设置给要添加的从灯
            }
            break;
            case 2: {
                timerTag = true;
                timerErr = false;
    			setMasterConnectCodeTimer();//稍后将之前主灯搜到的唯一连接码 设置给要添加的从灯
            }
            break;
            case 3: {
                timerTag2 = true;
                timerErr2 = false;
    			setNewIDAddressTimer();//稍后将获取从灯的地址 存入到主灯从灯集合中
            }
            break;
            case 4: {
                timerTag3 = true;
                refreshSystemDataTimer();//从灯添加完毕后 3.0s执行一些逻辑
            }
            break;
        }
        return true;
    }
    
     /** 8.5s后将之前主灯搜到的唯一连接码 设置给要添加的从灯 **/
    boolean timerTag = true; 
    /**
     * timerTag lets the pending runnable act and is cleared after success, so a stale post does
     * nothing. timerErr marks an I/O failure in the current run and is reset whenever the step is
     * re-armed.
     */
    boolean timerErr = false; 
    Runnable watchTimer; 
    /**
     * Confirmation step, run 8.5 s later on workThreadHandler. An I/O error reports result 0 and
     * stops. If the master now holds code 0, mast_cc is written to the new device and then back to
     * the master before the address step starts. Any other code counts as a miss. The first and
     * second misses restart from step one, and the third resets the counter and reports result 2.
     */
    private void setMasterConnectCodeTimer(){
    	Log.i("GALNETIA", "SLSpeakerFunction wait 10s****");
    	watchTimer = new Runnable() { 
    		public void run() {
    			if(timerTag){
    				Log.i("GALNETIA", "Set master and slaver CC to Master_CC, Please wait 10s......");
    				
    				rsp = SLSpeakerService.getInstance().queryConnectCode(0);
    				
    				Log.d("连接码日志   :","查询设置过后当前的主灯连接码(确认操作) ");
                    if (!rsp.isWriteSuccess() || rsp.getStatus() == 400) {
                    	
                    	mAddDeviceDao.updateDeviceState(AddActionState.failState.getValue(),
                        		Long.toString(new_device_addr,16));
                    	
                        try {
    						throw new Exception("aaa");
    					} catch (Exception e) {
                	    	Log.i("GALNETIA", "setMasterConnectCodeTimer IO err");
                    		timerErr = true;
                            addDeviceCallBack(0);
                    	}
                    }
                    
                    // Drops any pending post of this runnable and the reference before the branch
                    // below may arm a new run.
                    workThreadHandler.removeCallbacks(watchTimer); 
                    watchTimer = null;
      
                    if(!timerErr){
    					 long mastCCTemp = SLSpeakerService.getInstance().mInitDevicelist.get(0).getConnectCode();
    					 Log.d("连接码日志  :","获取当前主灯连接码---->"+mastCCTemp);
    					 Log.d("GALNETIA", "setMasterConnectCodeTimer mastCCTemp = "+String.format(" = %#x", mastCCTemp));
    					 Log.d("GALNETIA", "setMasterConnectCodeTimer preConnectCode = "+String.format(" = %#x", 0L));                	
    					 if (mastCCTemp == 0x00000000) {
    						 Log.d("连接码日志   :","当前主灯连接码为万能连接码");
			    			 updateMasterCC();
							Log.d("GALNETIA", "setMasterConnectCodeTimer mast_cc = "+String.format(" = %#x", mast_cc));
							//将保存的连接码赋值给要添加进去的灯
							SLSpeakerService.getInstance().setConnectCode(new_device_addr, mast_cc);
							 Log.d("连接码日志   :","将之前主灯搜到的唯一连接码"+mast_cc+"设置给要添加的从灯");
							mAddDeviceDao.updateDeviceState(AddActionState.setSlaveCode.getValue(),
	            					Long.toString(new_device_addr,16));
							// Neither this write nor the one to the new device is checked. The
							// address step confirms the master's code by reading it back.
							SLSpeakerService.getInstance().setConnectCode(0, mast_cc);
							 Log.d("连接码日志   :","将之前主灯搜到的唯一连接码"+mast_cc+"设置回给主灯");
                        	mAddDeviceDao.updateDeviceState(AddActionState.setMasterCode.getValue(),
                        			Long.toString(new_device_addr,16));
                        	updateActionState(3);
                			timerTag = false;
                        } else {
                            // For example, if the master reads back a nonzero code three runs in a
                            // row, the counter goes to 1 and 2 with restarts, then 3 ends pairing.
                            mSetMasterPreCCFail += 1;
                            Log.e("GALNETIA", "Set master cc to 0x00FFFFFF fail. mSetMasterPreCCFail = " + mSetMasterPreCCFail);
                            if (mSetMasterPreCCFail == 3) {
                                mSetMasterPreCCFail = 0;
                                mAddDeviceDao.updateDeviceState(AddActionState.failState.getValue(),
                                		Long.toString(new_device_addr,16));
                                addDeviceCallBack(2);
                            } else {
                            	
                                mAddDeviceDao.updateDeviceState(AddActionState.setMasterDefaultCode.getValue(),
                                		Long.toString(new_device_addr,16));
                                 /** 重头来 **/
                                updateActionState(0);
                            }
                        } 
                	}
    			}
    	} }; 
    	workThreadHandler.postDelayed(watchTimer, 8500); 
    }
    
    /**
     * Schedules a removal from the master's slave list for each entry after index 0. Every post
     * uses the same 1000 ms delay, so all removals run together about one second later on
     * workThreadHandler. Each runnable captures its own NodeInfo.
     */
    private void deleteAllSlaves(){
        for(int i = 1;i<SLSpeakerService.getInstance().mInitDevicelist.size();i++){
        	final NodeInfo nodeInfo = SLSpeakerService.getInstance().mInitDevicelist.get(i);
        	workThreadHandler.postDelayed(new Runnable() { 
        		public void run() {
        
           			SLSpeakerService.getInstance().setIDAddressD(0,nodeInfo.getNodeAddr());
           			Log.w("deleteSlave   :", ""+nodeInfo.getNodeAddr());
        		}
           			
        	},1000);
        	
        }
    }
    
    /**
     * A zero mast_cc means no code is known, so the code saved under the connected master's
     * Bluetooth address is loaded. Any other value is saved under that address. Callers must set
     * mast_cc first, because zero and nonzero move data in opposite directions.
     */
    private void updateMasterCC(){
    	if(mast_cc == 0){
			//从数据库中获取对应的主灯连接码
			mast_cc = mAddDeviceDao.findMastcc(SLSmartSpeakerConfig.getBtAddress());
			Log.d("GALNETIA", "setPreConnectCode SLSmartSpeakerConfig.getConnectCode mast_cc = "+String.format(" = %#x", mast_cc));
		}else{
			//将连接码持久化
			mAddDeviceDao.updateMasterCode(mast_cc,SLSmartSpeakerConfig.getBtAddress());
			Log.d("连接码日志","将查询到的主灯的连接码和对应的主灯的mac地址映射关系保存至数据库"); 			
		}
    }
    
    /**************************************  8.5s后将获取到的从灯的地址 存入到主灯从灯集合中 **************************************/
     boolean timerTag2 = true;
     boolean timerErr2 = false;
     Runnable watchTimer2; 
    /**
     * Address step, run 8.5 s after the confirmation. It rereads the master's code and, if it
     * equals mast_cc, handshakes the new device. On 200 the device address is added to the
     * master's slave list and the success report is armed. A failed handshake retries from state
     * 1, which puts the master back to code 0, and a code mismatch retries from state 2. On the
     * third failure of either kind, the master gets mast_cc again, that code is saved, and result
     * 2 is reported.
     */
    private void setNewIDAddressTimer(){
     
    	Log.i("GALNETIA", "SLSpeakerFunction wait 10s****");
    	watchTimer2 = new Runnable() { 
    		public void run() {
    			if(timerTag2){
    				Log.i("GALNETIA", "Set Master Address List, Please wait 3s......");
                    rsp = SLSpeakerService.getInstance().queryConnectCode(0);
                    Log.d("连接码日志  :","查询设置过后当前的主灯的连接码(确认操作)");
                    if (!rsp.isWriteSuccess() || rsp.getStatus() == 400) {
                        try {
    						throw new Exception("aaa");
    					} catch (Exception e) {
                	    	Log.i("GALNETIA", "setMasterConnectCodeTimer IO err");
                    		timerErr2 = true;
                            addDeviceCallBack(0);
                            mAddDeviceDao.updateDeviceState(AddActionState.failState.getValue(),
                            		Long.toString(new_device_addr,16));
                    	}
                    }
                    // After an I/O error this code is still read, but timerErr2 stops any use of
                    // it.
                    long mastCCTemp = SLSpeakerService.getInstance().mInitDevicelist.get(0).getConnectCode();
                    Log.d("连接码日志"," 获取当前主灯连接码---->" + mastCCTemp);
                    workThreadHandler.removeCallbacks(watchTimer2); 
                    watchTimer2 = null;
                    
                    
                    if(!timerErr2){  
                    	Log.d("GALNETIA", "setNewIDAddressTimer mastCCTemp = "+String.format(" = %#x", mastCCTemp));
                   	 	Log.d("GALNETIA", "setNewIDAddressTimer mast_cc = "+String.format(" = %#x", mast_cc));
                   	 if (mastCCTemp == mast_cc) {
                   		 Log.d("GALNETIA", "setNewIDAddressTimer new_device_addr = "+String.format(" = %#x", new_device_addr));
                         RespResult rsp = SLSpeakerService.getInstance().handShake(new_device_addr);
                         if (rsp.getStatus() == 200){
                             SLSpeakerService.getInstance().setIDAddress(0, new_device_addr);//将从灯地址保存至主灯的从灯地址集合
                             Log.d("连接码日志  :","将从灯地址添加至主灯(连接操作)");
                             mAddDeviceDao.updateDeviceState(AddActionState.addSlaveAddress.getValue(),
                             		Long.toString(new_device_addr,16));                            
                             updateActionState(4);
                             timerTag2 = false;
                        } else {
                            mHandShakeNewDeviceFail += 1;
                            Log.e("GALNETIA", "handshake with new device fail. mHandShakeNewDeviceFail = " + mHandShakeNewDeviceFail);
                            if (mHandShakeNewDeviceFail == 3) {
                                mHandShakeNewDeviceFail = 0;
                                SLSpeakerService.getInstance().setConnectCode(0, mast_cc);
                                mAddDeviceDao.updateMasterCode(mast_cc,SLSmartSpeakerConfig.getBtAddress());
                                mAddDeviceDao.updateDeviceState(AddActionState.failState.getValue(),
                                		Long.toString(new_device_addr,16));
                                addDeviceCallBack(2);
                            } else {
                                mAddDeviceDao.updateDeviceState(AddActionState.setMasterDefaultCode.getValue(),
                                		Long.toString(new_device_addr,16));
                                /** 重头来 **/
                                updateActionState(1);
                            }        
                        }
                        
                        } else{
                            mSetMasterCCInitFail += 1;
                            
                            Log.e("GALNETIA", "Set master cc to itself fail. mSetMasterCCInitFail = " 
                            		+ mSetMasterCCInitFail); 
                            if (mSetMasterCCInitFail == 3) {
                                mSetMasterCCInitFail = 0;
                                SLSpeakerService.getInstance().setConnectCode(0, mast_cc);
                                mAddDeviceDao.updateMasterCode(mast_cc,SLSmartSpeakerConfig.getBtAddress());
                                mAddDeviceDao.updateDeviceState(AddActionState.failState.getValue(),
                                		Long.toString(new_device_addr,16));
                                addDeviceCallBack(2);
                            } else {
                                 /** 重头来 **/
                                mAddDeviceDao.updateDeviceState(AddActionState.stateBegin.getValue(),
                                		Long.toString(new_device_addr,16));
                                updateActionState(2);
                                
                            }
                   	 }            
                   	} 
    		 	}  
    		} 
    	}; 
    	workThreadHandler.postDelayed(watchTimer2, 8500); 
    }
    
    /**************************************  3s后完成新设备的添加并回调 **************************************/
     boolean timerTag3 = true;
     Runnable watchTimer3; 
    /**
     * Final step: 3 s after the address is added, it reports result 1 once, guarded by timerTag3.
     */
    private void refreshSystemDataTimer(){
    	
    	Log.i("GALNETIA", "SLSpeakerFunction wait 3s and finish new device****");
    	watchTimer3 = new Runnable() { 
    		public void run() {
    			if(timerTag3){
    				workThreadHandler.removeCallbacks(watchTimer3); 
		              watchTimer3 = null;
		              timerTag3 = false;
		              addDeviceCallBack(1);
    			}
    		}
    	};
    	workThreadHandler.postDelayed(watchTimer3, 3000);   	
    	
       
    }
    
    
    /**
     * Any earlier pairing reply still queued on the target is removed first, so the receiver sees
     * the newest result. Message.obtain copies what, arg1, obj and target from the stored message,
     * so the stored message is never sent itself and can be used again.
     */
    private void addDeviceCallBack(int arg1) {
        Log.d("GALNETIA", "SLSpeakerFunction addDeviceCallBack.state = " + arg1);
        
        if (addNewDeviceCallBack != null) {
            if (addNewDeviceCallBack.getTarget().hasMessages(ADD_NEW_DEVICE_RSP)) {
                addNewDeviceCallBack.getTarget().removeMessages(ADD_NEW_DEVICE_RSP);
            }
            Message reply = Message.obtain(addNewDeviceCallBack);
            reply.what = ADD_NEW_DEVICE_RSP;
            reply.arg1 = arg1;
            reply.sendToTarget();
        }
    }
    
    /**
     * Field initializers run in declaration order during construction, so this DAO is ready for
     * every method even though it is declared last.
     */
    private AddDeviceDao mAddDeviceDao = DaoManager.getInstance().getAddDeviceDao();

    /**
     * 初始化应用的时候调用，校验主灯连接码与数据库中记录的连接码
     */
	private void preUpdateMasterCC(){
    	//获取数据库中当前主灯的连接码
    	long preMasterCC = mAddDeviceDao.findMastcc(SLSmartSpeakerConfig.getBtAddress());
    	// The database value replaces mast_cc when it differs from the master's code; when the two
    	// match, mast_cc is left as it was. If the master reports the universal code 0, the stored
    	// code is written back to it. When nothing is stored either, the current time in
    	// milliseconds becomes a new code, which is written to the master and saved, and every
    	// slave is then removed.
    	Log.d("连接码日志   :","首次进入应用查询数据库中当前主灯的连接码---->"+preMasterCC);
    	Log.d("GALNETIA", "SLSpeakerFunction preUpdateMasterCC preMasterCC = "+String.format(" = %#x", preMasterCC));
    	// An I/O error here is reported through the add-device callback and fails the startup
    	// check; the cached code in entry 0 is then not read.
    	rsp = SLSpeakerService.getInstance().queryConnectCode(0);
        if (!rsp.isWriteSuccess() || rsp.getStatus() == 400) {
            try {
				throw new Exception("aaa");
			} catch (Exception e) {
    	    	Log.i("GALNETIA", "setMasterConnectCodeTimer preUpdateMasterCC IO err");
                addDeviceCallBack(0);
            }
            onQueryRsqFail();
            return;
        }
        long newMastCC = SLSpeakerService.getInstance().mInitDevicelist.get(0).getConnectCode();//查询到的主灯的连接码
        Log.d("GALNETIA", "SLSpeakerFunction preUpdateMasterCC newMastCC = "+String.format(" = %#x", newMastCC));
        Log.d("连接码日志   :","发送queryConnectCode指令给主灯获取连接码---->"+newMastCC);
        if(preMasterCC != newMastCC){
        	//以数据库中缓存的连接码为准
			mast_cc = preMasterCC;
        	
		}
        if(newMastCC == 0x00000000){
        	Log.d("连接码日志   :","如果查询到的主灯的queryConnectCode是0(万能连接码), 就把数据库查询到的连接码设置给主灯(容错处理)");
        	if(preMasterCC != 0x00000000){
        		//把数据库中查询到的连接码发给主灯
        		SLSpeakerService.getInstance().setConnectCode(0, preMasterCC);
        	}else{
        		//生成新的连接码，下发给主灯并保存至数据库，然后删除所有从灯
        		long customMasterCC = System.currentTimeMillis();
        		SLSpeakerService.getInstance().setConnectCode(0, customMasterCC);
        		mAddDeviceDao.updateMasterCode(customMasterCC,SLSmartSpeakerConfig.getBtAddress());
        		deleteAllSlaves();
        	}
        	
        }
        
    }

	/**
	 * No reply is checked; the same factory-code write is simply sent twice.
	 */
	public void resetFailedDeviceInfo(long addr){
		/**将失败的从设备的连接码恢复出厂 **/
		SLSpeakerService.getInstance().setConnectCode(addr, 0x00FFFFFF);
	    /**再次发送恢复出厂的连接码 **/
		SLSpeakerService.getInstance().setConnectCode(addr, 0x00FFFFFF);
	}
	
	/**	将删除操作对应的从灯的地址     从主灯地址集合中移除 **/
	public boolean deleteDeviceItem(long addr) {
		// The result is true when the handshake succeeded or the list removal returned 200. For
		// example, two failed handshakes followed by a 200 removal still return true. The factory
		// code is written only to a device that answered.
		boolean result = handShakeTry(addr);
		if(result){
			SLSpeakerService.getInstance().setConnectCode(addr, 0x00FFFFFF);
		}
		RespResult rst = SLSpeakerService.getInstance().setIDAddressD(0, addr);
		if (rst.getStatus() == 200) {
			 result = true;
		}
		return result;
	}
    
    /** 握手重试操作 **/
	private boolean handShakeTry(long addr) {
		// Tries the handshake at most twice and returns whether either try answered 200.
		boolean result;
		if (updateDeleteAction(0, addr)) {
			result = true;
		} else {
			result = updateDeleteAction(0, addr);
		}
		return result;
	}
	
	/**	删除时握手是否成功 **/
	private boolean updateDeleteAction(int state, long addr) {
		// Only state 0 performs a handshake; any other state returns false without contacting the
		// device.
		boolean result = false;
		switch (state) {
		case 0: {
			rsp = SLSpeakerService.getInstance().handShake(addr);
			if (rsp.getStatus() == 200) {
				result = true;
			} else {
				result = false;
			}
		}
			break;
		default:
			break;
		}
		return result;
	}
    

}
