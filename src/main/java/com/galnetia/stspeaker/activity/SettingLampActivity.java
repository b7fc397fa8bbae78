/*
 * Shows the lamps reported by the speaker service and turns each row's on/off and brightness
 * actions into lamp commands through the SLSpeakerService singleton. Every command's RespResult is
 * checked, and a failed write shows the communication error. Each on/off command is sent again 200
 * ms later through workThreadHandler. The activity registers itself as a lamp state observer in
 * onCreate and unregisters in onDestroy, and each state change reloads the adapter on the UI
 * thread.
 */
package com.galnetia.stspeaker.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galnetia.cloud.utils.Utils;
import com.galnetia.pulsea66.ActionHandler;
import com.galnetia.stspeaker.NodeInfo;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.SLApplication;
import com.galnetia.stspeaker.adapter.LampListAdapter;
import com.galnetia.stspeaker.listener.LampStateObserver;
import com.galnetia.stspeaker.listener.SettingLampListener;
import com.galnetia.stspeaker.manager.LampStateManager;
import com.galnetia.stspeaker.manager.connect.activity.BaseConnectActivity;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.service.response.RespResult;
import com.galnetia.stspeaker.widget.CommonDialog;
import com.galnetia.stspeaker.widget.SettingsMenuPopupWindow;
import com.galnetia.stspeaker.widget.ThTextView;

public class SettingLampActivity extends BaseConnectActivity implements SettingLampListener,
        AdapterView.OnItemClickListener,LampStateObserver {

    private String TAG = SettingLampActivity.class.getName();
    
    private LampListAdapter mLampAdapter;
    private ListView Lv_lamp ;
    private Context mLampContext ;
    private Button btn_menu ;
    public SLSpeakerService speakerSer = null;
    private SettingsMenuPopupWindow menuWindow;
    private RespResult rsp = null;
    private CommonDialog lostConnectionDialog;
    private int addrBroadCast = -1;
    /**
     * Sent as the brightness value that a command is not meant to set; see changeLampBrightness
     * for which slot it takes.
     */
    private int brightnessEmpty = 255;
    /**
     * Last progress sent; changeLampBrightness sends nothing when a new progress equals it.
     */
    private int mPrevProgress = 0;

    /**
     * Logs down and up events only, and returns true so the view consumes every touch event it
     * receives.
     */
    public View.OnTouchListener lampBrightnessTouchChangeListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.i(TAG, "btn_L.setOnTouchListener event = " + event.getAction());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i(TAG, "btn_L.setOnTouchListener ACTION_DOWN");
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i(TAG, "btn_L.setOnTouchListener ACTION_UP");
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onResume() {
        Log.i(TAG, "SettingLampActivity onResume");
        super.onResume();
        // The adapter is reloaded only once the base class reports auto-connect as finished.
        if(isAtuoConnectFinish()){
            mLampAdapter.refreshLampListData();
        }
    }
    
    @Override
    protected void onDestroy() {
        Log.i(TAG, "SettingLampActivity onDestroy");
        LampStateManager.getInstance().removeLampStateObserver(this);
        super.onDestroy();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "SettingLampActivity onCreate");
        super.onCreate(savedInstanceState);
        speakerSer = SLSpeakerService.getInstance();
        setContentView(R.layout.activity_setting_lamp_eui);
        mLampContext = getApplicationContext();
        // Paired with the removal in onDestroy, so the manager stops calling this activity after
        // it is destroyed.
        LampStateManager.getInstance().setLampStateObserver(this);
        autoConnect();
    }
    
    @Override
    protected void initUi() {
        Lv_lamp = (ListView) findViewById(R.id.lv_lamplist);
        mLampAdapter = new LampListAdapter(mLampContext, this);
        mLampAdapter.setListener(this);
        Lv_lamp.setAdapter(mLampAdapter);

        btn_menu = (Button) findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Log.i(TAG, "Click btn_menu and go to menuWindow");
                menuWindow = new SettingsMenuPopupWindow(SettingLampActivity.this, 0);
                menuWindow.showAsDropDown(findViewById(R.id.control_actionbar));
                menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        btn_menu.setBackgroundResource(R.drawable.btn_menu_normal);
                    }
                });

            }
        });
        Lv_lamp.setOnItemClickListener(this);
    }

    private void print(String txt) {
        
        printView.setText(txt);

    }

    private ThTextView printView;

    
    /**
     * Created on the UI thread with the no-argument Handler constructor, so messages and posted
     * runnables run on the main looper; code 2000 prints msg.obj as text and 500 shows the I/O
     * error.
     */
    private Handler workThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "====== handleMessage = " + msg.what);

            switch (msg.what) {

                case 2000:
                    String txt = (String) msg.obj;
                    print(txt);
                    break;

                case 500:
                    showCommuctionIOErrorOnUIThread();
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable setTimer = null;

    /**
     * Reads the node address at a list position in the service's device list, not in this adapter.
     */
    private long getNodeAddrFromPos(int position) {

        return speakerSer.mInitDevicelist.get(position).getNodeAddr();
    }

    @Override
    public void onSettingLampOnOffFinished(NodeInfo node) {
        turnLightOnOff(node);
    }

    /**
     * Sends the opposite of the lamp's current state: a state of 0 sends 1 and a state of 1 sends
     * 0; any other value sends nothing and schedules no resend.
     */
    private void turnLightOnOff(NodeInfo node) {
        int onOff = node.getLampOnOff();
        long address = node.getNodeAddr();
        Log.i("GALNETIA", "setOnClickListener Msater PreOnOff = " + onOff);
        
        if (onOff == 0) {
            rsp = speakerSer.setLampOnOff(address, 1);
            if (!rsp.isWriteSuccess()) {
                showCommuctionIOErrorOnUIThread();
            }
            // The same address and new state are resent after the delay, even when the first write
            // failed.
            createSetLightDelayOnOffTimer(address,1);
            SLApplication.doAction(ActionHandler.ActionEnum.TURN_OFF_LIGHT);
        }
        if (onOff == 1) {
            rsp = speakerSer.setLampOnOff(address, 0);
            if (!rsp.isWriteSuccess()) {
                showCommuctionIOErrorOnUIThread();
            }
            createSetLightDelayOnOffTimer(address,0);
            SLApplication.doAction(ActionHandler.ActionEnum.TURN_ON_LIGHT);
        }
    }
    
    // Sends the on/off command once more after a short delay
    private void createSetLightDelayOnOffTimer(final long address, final int onOff) {
        setTimer = new Runnable() {
            public void run() {
                Log.i("GALNETIA", "****** SetLightDelayOffTimer ******");
                rsp = speakerSer.setLampOnOff(address, onOff);
                if (!rsp.isWriteSuccess()) {
                    showCommuctionIOErrorOnUIThread();
                }
                // After the resend runs, setTimer is cleared so the field no longer holds the
                // finished runnable.
                workThreadHandler.removeCallbacks(setTimer);
                setTimer = null;
            }
        };
        // The 200 ms resend runs on the main looper, so the service call in run() executes on the
        // UI thread.
        workThreadHandler.postDelayed(setTimer, 200L);
    }
    

    /**
     * Synchronized so the progress check and update of mPrevProgress happen together. For address
     * -1, progress goes in the first brightness argument and 255 in the second; for any other
     * address the order is swapped, so address 5 with progress 40 sends (5, 255, 40).
     */
    private synchronized void changeLampBrightness(int progress, int address,
            boolean setBrightness2ToFull) {
        if (mPrevProgress != progress) {
            mPrevProgress = progress;
            if (-1L == address) {
                rsp = speakerSer.setLampBrightness(address, progress, brightnessEmpty);
                if (!rsp.isWriteSuccess()) {
                    showCommuctionIOErrorOnUIThread();
                }
            } else {
                rsp = speakerSer.setLampBrightness(address, brightnessEmpty, progress);
                if (!rsp.isWriteSuccess()) {
                    showCommuctionIOErrorOnUIThread();
                }
            }
            
            // Both callers in this class pass false, so this extra command to addrBroadCast at
            // level 100 is not sent from here.
            if (setBrightness2ToFull) {
                rsp = speakerSer.setLampBrightness(addrBroadCast, brightnessEmpty, 100);
                if (!rsp.isWriteSuccess()) {
                    showCommuctionIOErrorOnUIThread();
                }
            }
        }
    }

    @Override
    public void onBrightnessChanged(NodeInfo node, int progress) {
        // The long node address is narrowed to int to fit changeLampBrightness.
        int mnodeAddr = (int) node.getNodeAddr();
        changeLampBrightness(progress, mnodeAddr, false);
    }
    
    @Override
    public void onBrightnessChangedFinished(NodeInfo node, int progress) {
        int mnodeAddr = (int) node.getNodeAddr();
        changeLampBrightness(progress, mnodeAddr, false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        NodeInfo nodeInfo = (NodeInfo) adapter.getItemAtPosition(position);
        if(nodeInfo != null){
            // Only inactive nodes react to a click, by showing the lost-connection dialog; clicks
            // on active nodes do nothing here.
            if(!nodeInfo.isActived()){
                showLostConnectionDialog();
            }
        }
    }
    
    private void showLostConnectionDialog() {
        // The dialog is built once and reused on each later click.
        if (lostConnectionDialog == null) {
            lostConnectionDialog = new CommonDialog(this, R.style.MyDialog);
            lostConnectionDialog.setTitleAndMsg(null, getString(R.string.lost_connettion_tips));
        }
        lostConnectionDialog.show();
    }

    @Override
    public void LampStateChaned() {
        // The callback may come from a non-UI thread, so the adapter reload is posted to the UI
        // thread; the null check covers a callback that arrives before initUi has created the
        // adapter.
        Utils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(mLampAdapter != null){
                    mLampAdapter.refreshLampListData();
                }
            }
        });
    }

}
