/*
 * Wraps the BLE engine and the command transport for one lamp behind a single shared object:
 * connection calls go straight to BleEngine, while lamp commands go through TransportService
 * tagged with a CmdEnum value and address 0. Query methods act on a reply only when its status is
 * 200; they read fields at fixed byte offsets in the reply and copy them into AppSession. Several
 * setters also update AppSession, some only on success and some whatever the status. The volatile
 * shutdown flag makes the connection methods no-ops once shutdown has run, and shutdown also
 * clears the shared instance so the next getInstance builds a new manager.
 */
package com.galnetia.pulsea66.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.galnetia.pulsea66.BLEDevice;
import com.galnetia.pulsea66.BLESqlite;
import com.galnetia.pulsea66.service.command.CmdEnum;
import com.galnetia.pulsea66.service.response.RespResult;
import com.galnetia.pulsea66.service.response.RespUtil;
import com.galnetia.pulsea66.service.transport.BleEngine;
import com.galnetia.pulsea66.service.transport.TransportService;
import com.galnetia.pulsea66.util.AppSession;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class ServiceManager {
    private final static String TAG = ServiceManager.class.getSimpleName();
    /**
     * Lazily created in getInstance and set back to null by shutdown.
     */
    private static ServiceManager mInstance;
    private BleEngine mEngine;
    private TransportService mTransportService;
    /**
     * Target address passed with every lamp command in this class.
     */
    private final static int LAMP_ADDR = 0;
    /**
     * Volatile so a shutdown on one thread is seen by callers on others; the connection methods
     * check it before using mEngine, which shutdown sets to null.
     */
    private volatile boolean mIsShutdown = false;

    private Context context;

    private ServiceManager(Context context) {
        Log.d(TAG, "ServiceManager is onCreate");
        // The engine is built first because TransportService takes it as its constructor argument.
        mEngine = new BleEngine(context);
        mTransportService = new TransportService(mEngine);
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls cannot create two managers; the context only matters
     * on the call that creates the instance, and later calls ignore it.
     */
    public synchronized static ServiceManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ServiceManager(context);
        }
        return mInstance;
    }

    public boolean initialize() {
        return mTransportService.initialize();
    }

    public void start() {
        Log.d(TAG, "Service Manager Start!!");
        mTransportService.start();
    }

    public void setOnTransportStatusChangedListener(OnTransportStatusChangedListener listener) {
        // Guards against the null engine left behind by shutdown.
        if (mEngine != null) {
            mEngine.setOnTransportStatusChangedListener(listener);
        }
    }

    public void scanDevice(BluetoothAdapter.LeScanCallback leScanCallback, boolean enable) {
        if (!mIsShutdown) {
            mEngine.scanDevice(leScanCallback, enable);
        }
    }

    public String getConnectAddress() {
        return mIsShutdown ? null : mEngine.getConnectAddr();
    }

    /**
     * Unsubscribes and drops the current link before connecting to the new address; returns -1
     * once shut down, otherwise whatever connect returns.
     */
    public int changeConnect(String address) {
        int ret = -1;
        if (!mIsShutdown) {
            mEngine.disableSubscription();
            mEngine.disconnect(false);
            ret = mEngine.connect(address, true);
        }
        return ret;
    }

    public int connect(String address) {
        int ret = -1;
        if (!mIsShutdown) {
            ret = mEngine.connect(address, true);
        }
        return ret;
    }

    public boolean enableSubscription() {
        boolean ret = false;
        if (!mIsShutdown) {
            ret = mEngine.enableSubscription();
        }
        return ret;
    }

    public boolean disableSubscription() {
        boolean ret = false;
        if (!mIsShutdown) {
            ret = mEngine.disableSubscription();
        }
        return ret;
    }

    public void disconnect() {
        if (!mIsShutdown) {
            mEngine.disconnect(false);
        }
    }

    /**
     * 查询灯的状态信息
     */
    public RespResult queryLed() throws InterruptedException {
        // Returns null once shut down; otherwise it returns the lamp-state result, or, if that
        // reply had status 200, the remember-setting result, so the caller sees the status of the
        // last query sent.
        RespResult result = null;
        if (!mIsShutdown) {
            result = queryLedStates();
            if (result.getStatus() == 200) {
                // Spaces the two lamp requests 100 ms apart.
                Thread.sleep(100);
                result = queryIsRemember();
            }
        }
        return result;
    }


    /**
     * 查询设备ID等信息
     */
    public RespResult queryGenericInfo(String macAddress, String deviceName) {
        Log.d(TAG, "queryGenericInfo");
        RespResult result = mTransportService.excuteWithResponse(CmdEnum.QueryGenericInfo, LAMP_ADDR);//查询设备的通用信息

        if (result.getStatus() == 200) {
            byte[] datas = result.getData();
            // The name is a zero-terminated field of up to 32 bytes starting at data offset 12;
            // the loop stops at the first zero, e.g. bytes 'A','B',0 give i = 2 and the name "AB",
            // and with no zero all 32 bytes are used.
            byte[] bytname = new byte[32];
            System.arraycopy(datas, 12, bytname, 0, 32);
            String strName = "";
            int i = 0;
            for (; i < bytname.length; i++) {
                if (bytname[i] == 0) {
                    break;
                }
            }
            byte[] newName = new byte[i];
            System.arraycopy(bytname, 0, newName, 0, i);
            try {
                strName = new String(newName, 0, i, "UTF-8");
                Log.d(TAG, "queryGenericInfo name is : " + strName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The numeric fields follow the name field, which ends at offset 44: product ID is 4
            // bytes at 44, software version 2 at 48, hardware version 2 at 50, serial 6 at 52.
            int productID = RespUtil.byteArrayToInt(datas, 44, 4);
            int swVer = RespUtil.byteArrayToInt(datas, 48, 2);
            int hwVer = RespUtil.byteArrayToInt(datas, 50, 2);
            int sn = RespUtil.byteArrayToInt(datas, 52, 6);

            Log.d(TAG, "queryGenericInfo productID=" + productID + ";swVer=" + swVer + ";hwVer=" + hwVer + ";sn=" + sn + " ;macAddress=" +
                    macAddress + " ;deviceName=" + deviceName);
            // The product ID doubles as the device type returned by getDeviceType.
            setDeivceType(productID);
            BLEDevice deviceNeedSave = BLESqlite.getSingleton(context).findDevice(macAddress);

            // A device is saved only when its MAC address is not yet in the database; an existing
            // entry keeps its stored product ID and name.
            if (deviceNeedSave == null) {//表示当前连接的设备没有存在在数据库中
                BLEDevice saveDevice = new BLEDevice(productID, macAddress, deviceName);
                BLESqlite.getSingleton(context).saveDevice(saveDevice);
            }

        }
        return result;
    }


    /**
     * Holds the product ID from the last successful generic-info query, and 0 before any.
     */
    private int deviceType;

    public void setDeivceType(int productID) {
        this.deviceType = productID;

    }


    public int getDeviceType() {
        return deviceType;
    }


    /**
     * 设置灯的名字
     *
     * @param name
     */

    public void setLedName(String name) {
        Log.d(TAG, "setLedName");

        // Sends no command to the lamp; the name is only stored in AppSession.
        String fullName = name;

        AppSession.setLampName(fullName);
    }

    /**
     * 查询灯的名字
     */
    public RespResult queryLedName() {
        Log.d(TAG, "queryLedName");
        RespResult result = mTransportService.excuteWithResponse(CmdEnum.QueryNodeName, LAMP_ADDR);
        if (result.getStatus() == 200) {
            byte[] datas = result.getData();
            // Same zero-terminated scan as in queryGenericInfo, but over a 14-byte field at offset
            // 12.
            byte[] bytname = new byte[14];
            System.arraycopy(datas, 12, bytname, 0, 14);
            String strName = "";
            int i = 0;
            for (; i < bytname.length; i++) {
                if (bytname[i] == 0) {
                    break;
                }
            }
            byte[] newName = new byte[i];
            System.arraycopy(bytname, 0, newName, 0, i);
            try {
                strName = new String(newName, 0, i, "UTF-8");
                //存储灯名字
                AppSession.setLampName(strName);
                Log.d(TAG, "queryLedName is : " + strName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        Log.d(TAG, "queryLedName is return status : " + result.getStatus());
        return result;
    }


    /**
     * 查询灯的开关亮度
     */
    private RespResult queryLedStates() {
        Log.d(TAG, "queryLedStates");
        RespResult result = mTransportService.excuteWithResponse(CmdEnum.QueryLampState, LAMP_ADDR);
        if (result.getStatus() == 200) {
            // Brightness is the byte at offset 16 and the switch flag the byte at 14, where 0
            // means on, so AppSession records on only when the flag is 0.
            int lampStates = result.getIntFromData(16, 1);
            int lampSwitch = result.getIntFromData(14, 1); // 0:on, 1:off
            Log.d(TAG, "queryLedStates is : " + lampStates);
            AppSession.setLampBrightness(lampStates);
            AppSession.setLampOn(lampSwitch != 0 ? false : true);
        }
        Log.d(TAG, "queryLedStates is return status : " + result.getStatus());
        return result;
    }


    /**
     * 是否记忆开灯
     */
    private RespResult queryIsRemember() {
        Log.d(TAG, "queryIsRemember");
        // The extra 0 matches the first value that setLampConfiguration sends for the remember
        // setting.
        RespResult result = mTransportService.excuteWithResponse(
                CmdEnum.QueryConfiguration, LAMP_ADDR, 0);
        if (result.getStatus() == 200) {
            int remember = result.getResult();
            // Remember-on is recorded only when the result equals 1; any other value counts as
            // off.
            AppSession.setRememberOn(result.getResult() != 1 ? false : true);
            Log.d(TAG, "queryIsRemember is : " + remember);
        }
        return result;

    }


    /**
     * 开灯
     */
    public RespResult lampSwitchToOn() {
        // 0 turns the lamp on and 1 turns it off, the same encoding that queryLedStates reads
        // back.
        return setLampOnOff(0);
    }

    /**
     * 关灯
     */
    public RespResult lampSwitchToOff() {
        return setLampOnOff(1);
    }


    /**
     * 开关灯
     */
    private RespResult setLampOnOff(final Object... value) {
        RespResult result = mTransportService.excuteNoResponse(CmdEnum.LampOnOff, LAMP_ADDR, value);
        return result;
    }

    /**
     * 设置灯的亮度
     */
    public RespResult setLampBrightness(final Object... value) {
        RespResult result = mTransportService.excuteNoResponse(CmdEnum.LampBrightness, LAMP_ADDR, value);

        // The brightness is the second argument, parsed from its string form, so callers must pass
        // at least two values with an integer second one, or this throws even when the command
        // itself succeeded.
        int brightness2 = Integer.valueOf(String.valueOf(value[1]));

        // AppSession keeps its old brightness unless the command returned 200.
        if (result.getStatus() == 200) {
            AppSession.setLampBrightness(brightness2);
        }
        return result;
    }

    /**
     * 设置灯是否记忆开
     */
    public RespResult setLampRememberOn() {
        // First value 0 selects the remember setting; the second is 1 for on and 0 for off,
        // matching the 1-means-on reading in queryIsRemember.
        return setLampConfiguration(0, 1);
    }

    /**
     * 是灯不记忆开
     */
    public RespResult setLampRememberOff() {
        return setLampConfiguration(0, 0);
    }

    /**
     * 设置灯的配置
     */
    private RespResult setLampConfiguration(final Object... value) {
        RespResult result = mTransportService.excuteNoResponse(CmdEnum.SetConfiguration, LAMP_ADDR, value);
        return result;
    }

    /**
     * 设置灯的音量
     */
    public RespResult setVolUp() {
        // The first value is 1 for up and 0 for down; both directions send 1 as the step.
        return setSimulative(1, 1);
    }

    /**
     * 设置灯的音量
     */
    public RespResult setVolDown() {
        return setSimulative(0, 1);
    }

    /**
     * 设置灯的音量
     */
    private RespResult setSimulative(final Object... value) {
        RespResult result = mTransportService.excuteNoResponse(CmdEnum.SetSimulative, LAMP_ADDR, value);
        return result;
    }

    public boolean isShutdown() {
        return mIsShutdown;
    }

    public void shutdown() {
        // Runs only once, and later calls do nothing; the flag is set before the transport shuts
        // down so checks made from here on skip the engine.
        if (!mIsShutdown) {
            Log.d(TAG, "Service Manager shutdown!!");
            mIsShutdown = true;
            mInstance = null;
            mTransportService.shutdown();
            mEngine = null;
        }
    }

    public void shutDownSocket() {
        if (!mIsShutdown) {
            mEngine.closeSocket();
        }
    }


    /**
     * 查询RGB灯的场景模式
     */
    public RespResult queryRGBSceneMode(final byte sceneModeParam) {
        Log.d(TAG, "queryRGBSceneMode");
        RespResult result = mTransportService.excuteWithResponse(CmdEnum.QueryLampScene, LAMP_ADDR, sceneModeParam);
        if (result.getStatus() == 200) {
            // Mode is the byte at offset 14 and change cycle the byte at 15; the cycle is also
            // kept per mode for modes 0 and 4, while other modes only update the general cycle.
            int sceneMode = result.getIntFromData(14, 1); //灯工作模式
            int changeCycle = result.getIntFromData(15, 1); //模式切换的变换周期

            Log.d(TAG, "sceneMode   :" + sceneMode + "   changeCycle   :" + changeCycle);
            AppSession.setSceneMode(sceneMode);
            AppSession.setChangeCycle(changeCycle);

            //不同的模式变换周期储存的SP值不相同
            switch (sceneMode) {
                case 0:
                    AppSession.setColorsModeChangeCycle(changeCycle);
                    break;
                case 4:
                    AppSession.setRomanticModeChangeCycle(changeCycle);
                    break;
            }

        }
        return result;
    }

    /**
     * 设置RGB灯的场景模式
     * sceneMode   场景模式
     * changeCycle 变换周期
     */
    public RespResult setLampSceneMode(int sceneMode, int changeCycle) {
        RespResult result = mTransportService.excuteNoResponse(CmdEnum.SetColorSceneMode, LAMP_ADDR, sceneMode, changeCycle);

        //不同的模式变换周期储存的SP值不相同
        switch (sceneMode) {
            case 0x00:
                AppSession.setColorsModeChangeCycle(changeCycle);
                break;
            case 0x04:
                AppSession.setRomanticModeChangeCycle(changeCycle);
                break;
        }
        return result;
    }


    /**
     * 设置RGB灯的颜色
     */

    public RespResult setLampColor(int color_r, int color_g, int color_b) {
        RespResult result = mTransportService.excuteNoResponse(CmdEnum.SetLampColor, LAMP_ADDR, color_r, color_g, color_b);
        return result;
    }

    /**
     * 查询定时开关配置信息
     */
    public RespResult queryTimingOnOffConfig() {
        RespResult result = mTransportService.excuteWithResponse(CmdEnum.QueryTimedOffCongfig, LAMP_ADDR);
        Log.d(TAG, "queryTimingOnOffConfig");
        if (result.getStatus() == 200) {

            // The timer counts as enabled only when the byte at offset 14 equals 1; the delay is
            // the byte at 15.
            boolean timedOff = (result.getIntFromData(14, 1) == 1);

            int delay = result.getIntFromData(15, 1);

            Log.d(TAG, "timedOff   :" + timedOff + "   delay   :" + delay);
            AppSession.setIsTimedOff(timedOff);
            AppSession.setTimedOffDelay(delay);

        }
        return result;
    }

    /**
     * 设置定时开关灯
     *
     * @param isTimedOff true开启timeoff,false关闭timeoff
     * @param delay      要定时的时间
     */
    public RespResult setLampTimedoff(boolean isTimedOff, int delay) {
        // The flag is sent as 1 or 0, and AppSession is updated whatever the command's status.
        RespResult result = mTransportService.excuteNoResponse(CmdEnum.SetLampTimedOff, LAMP_ADDR, isTimedOff ? 1 : 0, delay);
        AppSession.setIsTimedOff(isTimedOff);
        AppSession.setTimedOffDelay(delay);
        return result;
    }

    /**
     * Callbacks for BLE link events; an implementation is handed to the engine through
     * setOnTransportStatusChangedListener.
     */
    public interface OnTransportStatusChangedListener {

        void onBleIsPrepare(boolean isPrepare);

        void onBleTransportIsReady(String name, String macAddr, UUID serviceUUID);

        void onBleDisconnected(String name, boolean isAutoConnect, boolean isOutRange);

        void onBleConnectTimeout(String name);

        void onBleCannotFindService(String name, int status);
    }
}
