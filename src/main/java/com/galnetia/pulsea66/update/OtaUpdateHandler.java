/*
 * Runs an over-the-air firmware update of a Bluetooth lamp, from firmware file check to result
 * callback. updateOta starts a worker that reports UpdateStart, drops the ServiceManager link, and
 * checks the network. It then makes sure a firmware file with a matching MD5 exists, opens the
 * adapter and, one second later, a GATT connection. Service discovery triggers
 * otaManager.otaStart, and a polling thread forwards progress through mHandler. Results pass
 * through mUiHandler to the listener, and every terminal result ends in close(). That call
 * releases the GATT link, the listener, the polling thread and the pending connect timeout.
 */
package com.galnetia.pulsea66.update;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quintic.libota.BluetoothLeInterface;
import com.quintic.libota.bleGlobalVariables;
import com.quintic.libota.otaManager;
import com.galnetia.cloud.AppContext;
import com.galnetia.cloud.bean.FirmwareInfoBean;
import com.galnetia.cloud.dao.DaoManager;
import com.galnetia.cloud.service.http.HttpClientUtils;
import com.galnetia.cloud.utils.MD5Util;
import com.galnetia.cloud.utils.Utils;
import com.galnetia.pulsea66.service.ServiceManager;
import com.galnetia.pulsea66.util.DirUtil;

import java.io.File;

/**
 * The Bluetooth LE classes used here (BluetoothManager, BluetoothGatt and its callback) were added
 * in API 18, which this annotation targets.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class OtaUpdateHandler
{
    private static String TAG = OtaUpdateHandler.class.getSimpleName();

    /** 连接蓝牙灯超时，单位毫秒 */
    public static final int       CONNECT_TIMEOUT = 8000;

    public static final int      UPDATEDEVICETYPE_SOLO1 = 0x01;
    public static final int      UPDATEDEVICETYPE_SOLO2 = 0x02;
    public static final int      UPDATEDEVICETYPE_RGB   = 0x03;

    /**
     * These are msg.what codes for mHandler; the same names, as strings, are the Bundle keys that
     * carry the progress array or the error text.
     */
    public static final int      UPDATE_DATA            = 1;
    public static final int      ERROR_CODE             = 2;

    /**
     * Static, so it is shared by every handler instance; close() on any instance interrupts
     * whichever polling thread is still alive.
     */
    private static Thread        updateThread = null;

    private Context mContext;
    private String  mAddress;
    private OtaUpdateListener updtaeListener;
    /**
     * Volatile because the polling thread reads it while the GATT callback thread and mHandler set
     * it to end the loop.
     */
    private volatile boolean isStop = false;

    private otaManager mOtaManager;
    private ServiceManager mServiceManager;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt    mBluetoothGatt;
    /**
     * Set true once otaStart is attempted, so a repeated onServicesDiscovered does not start a
     * second transfer.
     */
    private boolean isUpdating = false;
    /**
     * One instance is kept so that the same Runnable can be posted in connect() and removed in
     * onServicesDiscovered and close().
     */
    private ConnectTimeout connectTimeout = new ConnectTimeout();

    public OtaUpdateHandler(Context context)
    {
        this.mContext = context;
        mOtaManager = new otaManager();
        mServiceManager = ServiceManager.getInstance(context);
        
        // 根据灯的类型选择对应的固件信息
        int devtype = mServiceManager.getDeviceType();
        // Picks the firmware record for the device type read from ServiceManager. For any other
        // value, otaBean stays null, checkOtaFile returns false, and the update ends with
        // DownloadOtaFileFailed.
        switch(devtype){
        case 33554448:
            otaBean = DaoManager.getInstance().getOtaVersionDao().getFirmwareBean();
            break;
        case 67108880:
            otaBean = DaoManager.getInstance().getSolo2VersionDao().getFirmwareBean();
            break;
        case 67108896:
            otaBean = DaoManager.getInstance().getRGBVersionDao().getFirmwareBean();
            break;
        }
      
        
    }

    /**
     * Hands a result to mUiHandler, which runs on the looper of the thread that built this
     * handler, so listener calls happen there and not on worker or Bluetooth threads.
     */
    private synchronized void setndMsgToUI(OtaUpdateResult result)
	{
		Message msg = mUiHandler.obtainMessage();
		msg.obj = result;
		msg.sendToTarget();
	}
    
	private FirmwareInfoBean otaBean;
    /**
     * 外部调用该方法，启动ota升级
     * 
     * @param address
     * @param updtaeListener
     */
    public void updateOta(String address, OtaUpdateListener updtaeListener)
    {
        // Resets both flags so an instance can be reused; the previous listener is replaced, not
        // merged.
        mAddress = address;
        this.updtaeListener = updtaeListener;
        isUpdating = false;
        isStop = false;
        updateRunOnWorkThread();
    }
    
    private void updateRunOnWorkThread(){
    	 // Steps run in order on a worker thread, and the first failing step posts its result and
    	 // stops. The order is: start notice, disconnect, network check, file check (which may
    	 // download), then adapter lookup.
    	 Utils.runOnWorkThread(new Runnable(){
    		 @Override
    		public void run() {
    			 setndMsgToUI(OtaUpdateResult.UpdateStart);
    		     // Drops ServiceManager's subscription and connection before this class opens its
    		     // own GATT link to the same address.
    		     disconnect();
    		     
    		     if(!AppContext.instance.isNetworkConnected()){
    		    	 setndMsgToUI(OtaUpdateResult.NetworkNotConnected);
    		     }else if(!checkOtaFile()){
    		         setndMsgToUI(OtaUpdateResult.DownloadOtaFileFailed); // 下载OTA升级文件失败
    		     } else if (!initialize()) 
    		     {
    		         setndMsgToUI(OtaUpdateResult.BleAdapterIsNotOpen);
    		     }
    		     // 断开连接，间隔1秒后重新连接
    		     else
    		     {
    		         // The connect runs one second later on mHandler's thread, not on the worker.
    		         mHandler.postDelayed(new Runnable()
    		         {
    		             @Override
    		             public void run()
    		             {
    		                 connect();
    		             }
    		         }, 1000);
    		     }
    		 }
    	 });
    }
    
    public boolean downloadOtaFile(){
    	boolean result = false;
    	if(otaBean == null){
    		result = false;
    	}else{
	    	// Takes the text after the last '/' as the file name; for a URL ending in "/fw/a.bin"
	    	// that is "a.bin". With no '/', lastIndexOf gives -1, so the whole URL is used.
	    	String oatFileName = otaBean.getDownloadUrl().substring(otaBean.getDownloadUrl().lastIndexOf("/") + 1);
	    	File localFile = new File(DirUtil.getOtaDir(), oatFileName);
	    	result = HttpClientUtils.getInstance().downloadFileByGet(otaBean.getDownloadUrl(), localFile);
    	}
    	return result;
    }
    
    /**
     * 使用本地OTA文件开始升级
     */
    private void update()
    {
        // Reads the file from otaBean.getLocalPath(), the same path checkOtaFile verified, not the
        // download target built in downloadOtaFile.
        File otaFile = new File(otaBean.getLocalPath());
        if(otaFile.exists()){
            startOtaUpdate((otaFile.getAbsolutePath()));
        }else{
            setndMsgToUI(OtaUpdateResult.UpdateOtaFailed);
        }
    }
    
    /**
     * The listener is told first and then close() nulls it, so any result arriving later is
     * dropped.
     */
    private synchronized void sendResult(OtaUpdateResult result)
    {
        if (updtaeListener != null)
        {
            Log.i(TAG, "sendResult == "+result);
            updtaeListener.onOtaUpdateResult(result);
        }
        close();
    }

    private boolean checkOtaFile()
    {
        boolean result = false;
        if(otaBean == null){
        	result = false;
        }else{
    	    File otaFile = new File(otaBean.getLocalPath());
            // A local file whose MD5 matches is used as is, with no network download.
            if (checkFileMd5(otaBean.getMdValue(), otaFile))
            {// 如果本地已经存在且验证md5成功即文件可用
                result = true;
            }else{
                if (downloadOtaFile())
                {
                    File downloadFile = new File(otaBean.getLocalPath());
                    // After a download, the MD5 is checked again on the file at getLocalPath(); a
                    // mismatch leaves result false.
                    if (checkFileMd5(otaBean.getMdValue(), downloadFile))
                    {
                        result = true;
                        return result;
                    }
                }
                Log.i(TAG, "Check Ota file result = " + result);
            }
       }
       return result;
    }
    
    /**
     * Returns false for a missing file. Otherwise it compares hex digests without regard to case,
     * so "AB12" matches "ab12". md5 must not be null, because equalsIgnoreCase is called on it.
     */
    private boolean checkFileMd5(String md5, File file){
        boolean result = false;
        if (!file.exists())
        {
            result = false;
        }else {
            String checkMd5 = md5;
            String downloadFileMd5 = MD5Util.getFileMD5Value(file);
            result = checkMd5.equalsIgnoreCase(downloadFileMd5);
        }
        return result;
    }
   

    private boolean connect()
    {
        boolean result = false;
        if (mBluetoothAdapter != null && mAddress != null)
        {// 连接灯
        	// The timeout is posted before the device lookup and stays queued even if the lookup
        	// fails. ConnectLampFailed then follows 8000 ms later unless onServicesDiscovered or
        	// close() removes it.
        	mHandler.postDelayed(connectTimeout, CONNECT_TIMEOUT);
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mAddress);
            if (device == null)
            {// 查找设备失败
                Log.i(TAG, "Device not found.  Unable to connect.");
            }
            else
            {// 找到设备后连接
                // autoConnect false asks for a direct connection; every later event arrives in
                // mGattCallback.
                mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
                Log.d(TAG, "Trying to create a new connection.");
                result = true;
            }
        }
        else
        {
            Log.i(TAG, "BluetoothAdapter not initialized or unspecified address.");
        }
        return result;
    }

    /**
     * start Ota file upgrade
     * 
     * @param filename
     */
    private void startOtaUpdate(String filename)
    {
        // Set before otaStart, so even a failed start blocks a restart from a later service
        // discovery.
        isUpdating = true;

        UpdateInterface ins = new UpdateInterface();
        // Gives the OTA library the current GATT object to write through; it must be non-null,
        // which holds after a successful connect.
        ins.bleInterfaceInit(mBluetoothGatt);
        // Only OTA_RESULT_SUCCESS starts progress polling; any other start result is reported as
        // UpdateOtaFailed.
        bleGlobalVariables.otaResult otaResult = mOtaManager.otaStart(filename, ins);
        if (otaResult == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS)
        {
            Log.i(TAG, "startOtaUpdate success ! ");
            updateProgress();
        }
        else
        {
            Log.i(TAG, "startOtaUpdate failed ! ");
            setndMsgToUI(OtaUpdateResult.UpdateOtaFailed);
        }
    }

    /**
     * UpdateStart only notifies the listener. Every other listed result is terminal and goes
     * through sendResult, which also calls close().
     */
    private Handler mUiHandler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			OtaUpdateResult result = (OtaUpdateResult) msg.obj;			
			switch(result)
            {
            case UpdateStart:
            	if(updtaeListener != null){
            		updtaeListener.onOtaUpdateStart();
            	}
                break;
            case DownloadOtaFileFailed:
            case BleAdapterIsNotOpen:
            case ConnectLampFailed:
            case UnSupportedOtaUpdate:
            case UpdateOtaFailed:
            case UpdateSuccessed:
            case NetworkNotConnected:
            case DeviceIsDisconnected:
                sendResult(result);
                break;
               
            default:
                break;
            }
		}
	};
	   /**
     * 处理成功连接灯的回调函数
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                // The log call itself starts service discovery; its boolean return is only logged.
                Log.i(TAG, "Connected to GATT server and attempting to start service discovery: " + mBluetoothGatt.discoverServices());
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                //断开时也需要退出升级
                mOtaManager.otaStop();
                // Stops the polling loop after otaManager is stopped, then reports the disconnect
                // as a terminal result.
                isStop = true;
                Log.d(TAG, "disconnected callback");
                setndMsgToUI(OtaUpdateResult.DeviceIsDisconnected);
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
        	// The timeout is cancelled whatever the status, so a failed discovery reports
        	// UpdateOtaFailed instead of ConnectLampFailed.
        	mHandler.removeCallbacks(connectTimeout);
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
            	// Lamps without the OTA service UUID from bleGlobalVariables end with
            	// UnSupportedOtaUpdate.
            	if (!isOtaServiceSupported())
                { // 不支持OTA服务的灯
                    setndMsgToUI(OtaUpdateResult.UnSupportedOtaUpdate);
                } else {// 开始升级
                    if (!isUpdating){
                    	update();
                    }
                }
            }
            else
            {
            	setndMsgToUI(OtaUpdateResult.UpdateOtaFailed);
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            if (status == BluetoothGatt.GATT_SUCCESS)
            { // 写数据成功，则发送写成功通知
                // Each successful write is reported back to otaManager.
                mOtaManager.notifyWriteDataCompleted();
            }
            else
            { // gatt 写失败，通知升级模块
                String errCode = "Gatt write fail,errCode:" + String.valueOf(status);
                Log.e(TAG, errCode);
                mOtaManager.otaStop();
                isStop = true;
                // The error text goes to mHandler, which turns it into UpdateOtaFailed.
                sendUpdateMsg(ERROR_CODE, "ERROR_CODE", errCode);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
        {
            byte[] notifyData = characteristic.getValue();
            // Each notification from the lamp is passed raw to otaManager to evaluate.
            mOtaManager.otaGetResult(notifyData);
        }
    };
    
    /**
     * Within this handler, this nested class hides the UpdateInterface interface of the same
     * package.
     */
    private class UpdateInterface extends BluetoothLeInterface
    {
        public boolean bleInterfaceInit(BluetoothGatt bluetoothGatt)
        {
            return super.bleInterfaceInit(bluetoothGatt);
        }
    }

    private void updateProgress()
    {
        // Replaces the static reference with the new thread each time a transfer starts.
        updateThread = new Thread(update);
        updateThread.start();

    }

    Runnable update = new Runnable()
    {
        @Override
        public void run()
        {
            int[] processData = new int[8];

            // Polls every 200 ms until isStop is set by success, an error or a disconnect.
            while (!isStop)
            {
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                    // An interrupt during sleep, for example from close(), ends the loop at once.
                    break;
                }
                // When the interrupt flag is set, the poll is skipped and the loop re-checks
                // isStop.
                if (Thread.currentThread().isInterrupted())
                    continue;
                // 更新进度
                bleGlobalVariables.otaResult result = mOtaManager.otaGetProcess(processData);
                // A successful poll posts a copy-free reference to processData, the same array
                // reused on every pass. mHandler reads indices 0 to 2 as percent, byte rate and
                // elapsed time.
                if (result == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS)
                {
                    sendUpdateMsg(UPDATE_DATA, "UPDATE_DATA", processData);
                    if (isStop)
                    {
                        break;
                    }
                }
                else
                {
                    // Any non-success poll stops the transfer and sends its text from
                    // otaError2String.
                    mOtaManager.otaStop();
                    isStop = true;
                    sendUpdateMsg(ERROR_CODE, "ERROR_CODE", otaError2String(result));
                }
            }
        }

    };

    /**
     * Fires on mHandler's thread 8000 ms after connect() unless it was removed first.
     */
    class ConnectTimeout implements Runnable
    {
        public void run()
        {
            Log.e(TAG, "Connect lamp timeout");
            setndMsgToUI(OtaUpdateResult.ConnectLampFailed);
        }
    }

    /**
     * Created on the thread that builds this instance, so it handles progress messages on that
     * looper. Its fields persist across messages.
     */
    private Handler mHandler = new Handler()
    {
        int percent = 0;
        int byteRate = 0;
        int elapsedTime = 0;
        int oldPersent = 0;

        public void handleMessage(android.os.Message msg)
        {
            if (Thread.currentThread().isInterrupted())
                return;
            switch (msg.what)
            {
            case UPDATE_DATA:
                int[] data = msg.getData().getIntArray("UPDATE_DATA");
                percent = data[0];
                byteRate = data[1];
                elapsedTime = data[2];

                // Values below 100 go straight to the listener; for data {42, …}
                // onOtaUpdateProgress(42) is called.
                if (percent < 100 )
                {
                    Log.i(TAG, "update progress = "+percent);
                    if(updtaeListener != null){
                        updtaeListener.onOtaUpdateProgress(percent);
                    }
                
                }
                else if (percent == 100)
                {
                    // oldPersent keeps 100 once set, so success is reported at most once for this
                    // handler, even if further polls also read 100.
                    if (!isStop && oldPersent != 100)
                    {
                        oldPersent = percent;
                    	setndMsgToUI(OtaUpdateResult.UpdateSuccessed);
                        isStop = true;
                        Log.i(TAG, "update success ! progress =  "+percent);
                    }
                }
                break;
            case ERROR_CODE:
                // The error text is only logged; the listener receives just UpdateOtaFailed.
                String errStr = "Update Fail: " + msg.getData().getString("ERROR_CODE");
                setndMsgToUI(OtaUpdateResult.UpdateOtaFailed);
                Log.i(TAG, "update failed ! msg =  "+errStr);
                break;
            }
        }
    };

    private void sendUpdateMsg(int what, String key, int[] obj)
    {
        Message msg = new Message();
        msg.what = what;
        // Message.getData creates an empty Bundle when none is set, so the put always has a
        // target.
        msg.getData().putIntArray(key, obj);
        if (mHandler != null)
        {
            mHandler.sendMessage(msg);
        }
    }

    private void sendUpdateMsg(int what, String key, String obj)
    {
        Message msg = new Message();
        msg.what = what;
        msg.getData().putString(key, obj);
        if (mHandler != null)
        {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Maps each otaManager result to a readable message; any value not listed stays "Unknown
     * error".
     */
    private static String otaError2String(bleGlobalVariables.otaResult errorcode)
    {
        String errorMsg = "Unknown error";

        switch (errorcode)
        {
        case OTA_RESULT_SUCCESS:
            errorMsg = "SUCCESS";
            break;
        case OTA_RESULT_SEND_META_ERROR:
            errorMsg = "Send meta data error";
            break;
        case OTA_RESULT_META_RESPONSE_TIMEOUT:
            errorMsg = "Wait meta packet response timeout";
            break;
        case OTA_RESULT_RECEIVED_INVALID_PACKET:
            errorMsg = "Transmission is failed,received invalid packet";
            break;
        case OTA_RESULT_PKT_CHECKSUM_ERROR:
            errorMsg = "Transmission is failed,firmware checksum error";
            break;
        case OTA_RESULT_PKT_LEN_ERROR:
            errorMsg = "Transmission is failed,packet length error";
            break;
        case OTA_RESULT_FW_VERIFY_ERROR:
            errorMsg = "Transmission is failed,verify failed";
            break;
        case OTA_RESULT_FW_SIZE_ERROR:
            errorMsg = "Transmission is failed,firmware file size error";
            break;
        case OTA_RESULT_DEVICE_NOT_SUPPORT_OTA:
            errorMsg = "The OTA function is disabled by the server";
            break;
        case OTA_RESULT_OPEN_FIRMWAREFILE_ERROR:
            errorMsg = "Open firmware file failed";
            break;
        case OTA_RESULT_DATA_RESPONSE_TIMEOUT:
            errorMsg = "Wait data packet response timeout";
            break;
        default:
            break;
        }
        return errorMsg;

    }
    
    /**
     * Ends ServiceManager's subscription before its connection, leaving the address free for this
     * class's own connection.
     */
    private void disconnect(){
        Log.i(TAG, "disconnect lamp : " + mAddress);
        mServiceManager.disableSubscription();
        mServiceManager.disconnect();;
        
    }

    public void setUpdtaeListener(OtaUpdateListener updtaeListener)
    {
        this.updtaeListener = updtaeListener;
    }

    /**
     * Caches the BluetoothManager but re-reads the adapter on each call. It returns false only
     * when the manager or adapter is missing, not when the adapter is switched off.
     */
    private boolean initialize()
    {
        if (mBluetoothManager == null)
        {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null)
            {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null)
        {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }
    
    private boolean isOtaServiceSupported()
    {
        // Requires a connected mBluetoothGatt with discovered services.
        BluetoothGattService service = mBluetoothGatt.getService(bleGlobalVariables.UUID_QUINTIC_OTA_SERVICE);
        return (service == null) ? false : true;
    }
    
    /**
     * Closes the GATT link and nulls it, so a later close() skips that step.
     */
    public synchronized void close()
    {
        if (mBluetoothGatt != null)
        {
            Log.i(TAG, "OtaUpdateHandler close BLE");
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

        if (updtaeListener != null)
        {
            updtaeListener = null;
        }

        if (updateThread != null && updateThread.isAlive())
        {

            try
            {
                // Interrupting wakes the polling thread from its sleep, which ends its loop.
                updateThread.interrupt();
            }
            catch (Exception e)
            {
            }
        }
        
        // Stops a pending ConnectLampFailed from firing after close.
        mHandler.removeCallbacks(connectTimeout);

    }
    
    /**
     * Callbacks arrive on the looper thread that built the handler; results come through
     * mUiHandler and progress through mHandler.
     */
    public interface OtaUpdateListener
    {

        void onOtaUpdateResult(OtaUpdateResult result);
        
        void onOtaUpdateProgress(int percent);
        
        void onOtaUpdateStart();
        
        void onOtaUpdateStop();
    }
}
