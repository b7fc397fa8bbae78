/*
 * Lists known devices and lets the user rename or delete them. A rename goes through a reused
 * SettingNameDialog and is then written to Bluetooth2DeviceSqlite, keyed by an 8-digit hex
 * address, or by MAC address for node 0. A delete first asks for confirmation with the address
 * carried as a hex string, then runs speakerFun.deleteDeviceItem on a new thread. That thread
 * posts a success or failure code to workThreadHandler, which refreshes the list or shows a
 * failure dialog on the UI thread. Lamp state changes reload the list, as in the lamp screen.
 */
package com.galnetia.stspeaker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galnetia.cloud.utils.Utils;
import com.galnetia.stspeaker.Bluetooth2Device;
import com.galnetia.stspeaker.Bluetooth2DeviceSqlite;
import com.galnetia.stspeaker.NodeInfo;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.adapter.NameListAdapter;
import com.galnetia.stspeaker.listener.LampStateObserver;
import com.galnetia.stspeaker.listener.RemoveDeviceListener;
import com.galnetia.stspeaker.listener.SettingNameListener;
import com.galnetia.stspeaker.manager.LampStateManager;
import com.galnetia.stspeaker.manager.connect.activity.BaseConnectActivity;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.service.function.SLSpeakerFunction;
import com.galnetia.stspeaker.service.response.RespResult;
import com.galnetia.stspeaker.widget.DeleteDeviceInfoDialog;
import com.galnetia.stspeaker.widget.DeleteDeviceResultDialog;
import com.galnetia.stspeaker.widget.RemoveScanDeviceDialog;
import com.galnetia.stspeaker.widget.SettingNameDialog;
import com.galnetia.stspeaker.widget.SettingsMenuPopupWindow;
import com.galnetia.stspeaker.widget.ThTextView;

public class SettingNameActivity extends BaseConnectActivity implements SettingNameListener,
        RemoveDeviceListener, LampStateObserver {

    /**
     * Message codes that the delete thread sends to workThreadHandler.
     */
    public static final int DELETE_DEVICE_FAILED = 4010;
    public static final int DELETE_DEVICE_SUCCESSFUL = 4000;

    private NameListAdapter mNameAdapter;
    private ListView lv_name;
    private Context mNameContext;
    private Button btn_menu;
    public SLSpeakerService speakerSer = null;
    private SLSpeakerFunction speakerFun = null;
    private RespResult rsp = null;
    private SettingNameDialog controlerDialog;
    /**
     * Node being renamed; set by popupEditDialog and read when the dialog reports the new name.
     */
    private NodeInfo nodeInfo;
    private RemoveScanDeviceDialog removeDialog;
    private SettingsMenuPopupWindow menuWindow;
    private DeleteDeviceInfoDialog infoDialog;
    BroadcastReceiver bluetoothChangeScanMonitor;

    @Override
    protected void onResume() {
        Log.i("GALNETIA", "SettingNameActivity onResume");
        super.onResume();
        if (isAtuoConnectFinish()) {
            mNameAdapter.refreshNameListData();
        }
        Log.i("GALNETIA", "task id =============  " + getTaskId());
    }

    @Override
    protected void onDestroy() {
        Log.i("GALNETIA", "SettingNameActivity onDestroy");
        LampStateManager.getInstance().removeLampStateObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("GALNETIA", "SettingNameActivity onCreate");
        super.onCreate(savedInstanceState);
        speakerSer = SLSpeakerService.getInstance();
        speakerFun = SLSpeakerFunction.getInstance();
        setContentView(R.layout.activity_setting_name);
        mNameContext = getApplicationContext();
        LampStateManager.getInstance().setLampStateObserver(this);
        autoConnect();
    }

    @Override
    protected void initUi() {
        Log.i("GALNETIA", "SettingNameActivity initLayout");
        lv_name = (ListView) findViewById(R.id.lv_namelist);
        mNameAdapter = new NameListAdapter(mNameContext, this);
        mNameAdapter.setListener(this);
        lv_name.setAdapter(mNameAdapter);

        btn_menu = (Button) findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.i("GALNETIA", "Click btn_menu and go to menuWindow");
                menuWindow = new SettingsMenuPopupWindow(SettingNameActivity.this, 2);
                menuWindow.showAsDropDown(findViewById(R.id.control_actionbar));
                menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        btn_menu.setBackgroundResource(R.drawable.btn_menu_normal);
                    }
                });
            }
        });
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing SettingAddDeviceActivity in this task
        // to the front instead of stacking a second copy.
        findViewById(R.id.add_new_device).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingNameActivity.this,
                        SettingAddDeviceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    /**
     * The dialog and its listener are set up only on first use; initWindowData runs after show on
     * every call, so each reopening shows the newly chosen node.
     */
    private void popupEditDialog(NodeInfo node) {
        nodeInfo = node;
        if (null == controlerDialog) {
            controlerDialog = new SettingNameDialog(this, R.style.MyDialog);
            WindowManager.LayoutParams layoutParams = controlerDialog.getWindow().getAttributes();
            controlerDialog.getWindow().setAttributes(layoutParams);
            controlerDialog.setCanceledOnTouchOutside(true); // 点击其他区域、窗口消失
            controlerDialog.setOnNameChangedListener(this);

        }
        controlerDialog.show();
        controlerDialog.initWindowData(nodeInfo, idMaster(nodeInfo.getNodeAddr()));

    }

    /**
     * Node address 0 is treated as the master device.
     */
    private boolean idMaster(long nodeId) {
        return nodeId == 0 ? true : false;
    }

    /**
     * The confirm dialog is reused; its text changes only for non-null info, but the address is
     * set on every call so the confirmation acts on the latest node.
     */
    private void popupDeleteDialog(String info, String addr) {
        if (null == removeDialog) {
            removeDialog = new RemoveScanDeviceDialog(this, R.style.MyDialog);

            WindowManager.LayoutParams layoutParams = removeDialog.getWindow().getAttributes();

            removeDialog.getWindow().setAttributes(layoutParams);
            removeDialog.setCanceledOnTouchOutside(true); // 点击其他区域、窗口消失

            removeDialog.setOnRemoveDeviceListener(this);

        }
        removeDialog.show();
        if (null != info) {
            removeDialog.updateDisplayInfo(info);
        }
        removeDialog.setDeviceAddr(addr);
    }

    /**
     * A new waiting dialog is built each time and kept in infoDialog so the handler can dismiss it
     * when the delete thread reports back.
     */
    private void popupDeleteWaitingDialog() {
        infoDialog = new DeleteDeviceInfoDialog(this, R.style.MyDialog);
        infoDialog.setCanceledOnTouchOutside(true);
        infoDialog.show();
    }

    private void popupDeleteFailedDialog() {
        // This local dialog hides the controlerDialog field and is created anew for each failure.
        DeleteDeviceResultDialog controlerDialog = new DeleteDeviceResultDialog(this,
                R.style.MyDialog);
        controlerDialog.setCanceledOnTouchOutside(true);
        controlerDialog.show();
    }

    @Override
    public void onSettingNameStart() {}

    @Override
    public void onSettingNameFinished(String name) {
        long mnodeAddr = nodeInfo.getNodeAddr();
        Log.d("GALNETIA", "onSettingNameFinished and setConfigEnd. mnodeAddr = " + mnodeAddr
                + ", name = " + name);
        // For a non-master node, the key is the address as 8 uppercase hex digits: 0x1A2B formats
        // as "0X00001A2B" (the # flag adds 0X and the width 10 pads with zeros), and the text
        // after X is "00001A2B".
        if (mnodeAddr != 0) {
            String value = String.format("%1$#010X", mnodeAddr);
            String str = value.substring(value.indexOf("X") + 1, value.length());
            Bluetooth2Device bluetooth2Device = Bluetooth2DeviceSqlite.getSingleton(this)
                    .findDevice(str);
            // Updates the stored name if a row exists for the key, otherwise inserts a new row;
            // the master branch below does the same, keyed by MAC address.
            if (bluetooth2Device != null) {
                bluetooth2Device.setDeviceName(name);
                Bluetooth2DeviceSqlite.getSingleton(this).update(bluetooth2Device);
            } else {
                Bluetooth2Device bluetooth2Device1 = new Bluetooth2Device(str, name);
                Bluetooth2DeviceSqlite.getSingleton(this).saveDevice(bluetooth2Device1);
            }
        } else {
            Bluetooth2Device deviceMaster = Bluetooth2DeviceSqlite.getSingleton(this).findDevice(
                    nodeInfo.getMacAddress());
            if (deviceMaster != null) {
                deviceMaster.setDeviceName(name);
                Bluetooth2DeviceSqlite.getSingleton(this).update(deviceMaster);
            } else {
                Bluetooth2Device deviceMaster1 = new Bluetooth2Device(
                        nodeInfo.getMacAddress(), name);
                Bluetooth2DeviceSqlite.getSingleton(this).saveDevice(deviceMaster1);
            }
        }

        mNameAdapter.refreshNameListData();
    }

    /**
     * Built on the UI thread, so codes sent from the delete thread are handled on the main looper.
     * infoDialog is assigned before that thread starts, so it is set when either delete code
     * arrives.
     */
    public Handler workThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("GALNETIA", "SettingNameActivity handleMessage = " + msg.what);
            switch (msg.what) {
                case 2000:
                    String txt = (String) msg.obj;
                    print(txt);
                    break;

                case 500:
                    showCommuctionIOErrorOnUIThread();
                    break;

                case DELETE_DEVICE_SUCCESSFUL:
                    mNameAdapter.refreshNameListData();
                    infoDialog.dismiss();

                    break;
                case DELETE_DEVICE_FAILED:
                    infoDialog.dismiss();
                    popupDeleteFailedDialog();

                    break;
                default:
                    break;
            }
        }
    };
    private ThTextView printView;

    public void print(String txt) {
        if (printView != null) {
            printView.setText(txt);
        }
    }

    public long getNodeAddrFromPos(int position) {
        return speakerSer.mInitDevicelist.get(position).getNodeAddr();
    }

    @Override
    public void onSettingName(NodeInfo node) {
        popupEditDialog(node);
    }

    @Override
    public void onDeleteDeviceItem(NodeInfo node) {
        String info = mContext.getString(R.string.delete_device_item);
        long addr = node.getNodeAddr();
        // The address travels as lowercase, unpadded hex, e.g. 0x1A2B becomes "1a2b", and
        // onRemoveDeviceItemDo parses it back with radix 16.
        String strAddr = Long.toString(addr, 16);
        Log.d("GALNETIA", "SettingNameActivity onDeleteDeviceItem , addr = " + addr + ", strAddr = " + strAddr);
        popupDeleteDialog(info, strAddr);

    }

    @Override
    public void onRemoveDeviceItemDo(String strAddr) {

        final long addr = Long.parseLong(strAddr, 16);
        Log.d("GALNETIA", "SettingNameActivity onRemoveDeviceItemDoaddr str = " + strAddr
                + ", addr = " + addr);
        popupDeleteWaitingDialog();
        // The delete call runs off the UI thread; its boolean result comes back only as a handler
        // message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (speakerFun.deleteDeviceItem(addr)) {
                    workThreadHandler.sendEmptyMessage(DELETE_DEVICE_SUCCESSFUL);
                } else {
                    workThreadHandler.sendEmptyMessage(DELETE_DEVICE_FAILED);
                }

            }
        }).start();
    }

    @Override
    public void LampStateChaned() {
        // Posted to the UI thread because the observer may be called from another thread; the null
        // check covers a call that arrives before initUi has created the adapter.
        Utils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mNameAdapter != null) {
                    mNameAdapter.refreshNameListData();
                }
            }
        });
    }
}
