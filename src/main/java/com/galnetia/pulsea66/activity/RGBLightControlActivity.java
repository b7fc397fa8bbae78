/*
 * Runs the control screen for one linked RGB lamp, identified by the "macAddress" intent extra.
 * Taps on the color wheel, brightness bar, scene-mode radios, volume buttons and menu become
 * commands on mManager, and each command's result goes to checkGatt. Lamp state is kept in
 * AppSession, which bindView reads back into the views when the screen opens. A Timer starts a
 * 7-second scan of nearby devices every 10 seconds. The handler counts the devices found other
 * than the linked one, shows that count as a badge and rebroadcasts the list. onDestroy stops the
 * timer, the monitor and the finish receiver that onCreate set up.
 */
package com.galnetia.pulsea66.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetia.pulsea66.BLEDevice;
import com.galnetia.pulsea66.BLESqlite;
import com.galnetia.pulsea66.service.response.RespResult;
import com.galnetia.pulsea66.util.AppSession;
import com.galnetia.pulsea66.view.ColorPickerView;
import com.galnetia.pulsea66.view.ModeEditDialog;
import com.galnetia.pulsea66.view.MultiRadioGroup2;
import com.galnetia.pulsea66.view.SettingsMenuPopupWindow;
import com.galnetia.stspeaker.FoundDeviceAnimation;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.activity.DevicesListActivity;
import com.galnetia.stspeaker.scanmodule.DeviceListChangedCallback;
import com.galnetia.stspeaker.scanmodule.DeviceMonitorControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity itself is the listener for its buttons, the color wheel, the seek bar, the mode
 * group, device-list changes and dialog cycle edits, so every callback below runs against the same
 * fields.
 */
public class RGBLightControlActivity extends BaseTransportActivity implements View.OnClickListener, 
                                                    ColorPickerView.OnOffClickListener, ColorPickerView.ColorListener, SeekBar.OnSeekBarChangeListener, 
                                                    MultiRadioGroup2.OnCheckedChangeListener, DeviceListChangedCallback, ModeEditDialog.OnCycleChangedListener{
    
    private Button menu;
    private Button timingOnoff;
    private ColorPickerView colorPickerView;//彩色圆环
    private SeekBar brightness_control;
    private MultiRadioGroup2 mode_linear;
    private RadioButton rb_relax;
    private RadioButton rb_infusepower;
    private RadioButton rb_happiness;
    private RadioButton rb_romantice;
    private RadioButton rb_colors;
    private View romantic_Linear;
    private View colors_Linear;
    private ImageView volAdd;
    private ImageView volSub;
    /**
     * Request code used when opening DevicesListActivity from the device-count badge.
     */
    public static final int REQUESTCODE = 0x64;
    /**
     * Brightness progress captured in bindView. onProgressChanged measures each drag distance from
     * this baseline.
     */
    private int progressTemp;
    private RelativeLayout deviceCountLinear;
    private TextView deviceCount;
    /**
     * Last count that played the found-device animation. The animation replays only when a
     * positive count differs from it.
     */
    public int deviceCountTemp = 0;
    /**
     * Copy of the most recent list passed to onDeviceChanged.
     */
    private ArrayList<BluetoothDevice> currentDevices;
    /**
     * Extra key under which the full scanned list is broadcast with ACTION.
     */
    public static final String INTENT_KEY = "scanDevices";
    
    private DeviceMonitorControl deviceMonitorControl;
    private Timer timer;
    private TimerTask task;
    /**
     * Set in onDestroy so that a timer tick already running does not start another scan.
     */
    private boolean isTimertaskCancel = false;
    public static final String ACTION = "ondeviceChanged";
    private static final int MESSAGE_FOUNDDEVICE = 0xffed;
    /**
     * The no-argument Handler binds to the thread that builds the activity, so handleMessage runs
     * on the UI thread and can touch views even when the scan results arrive from elsewhere.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if( MESSAGE_FOUNDDEVICE == msg.what ){
                ArrayList<BluetoothDevice> list = (ArrayList<BluetoothDevice>) msg.obj;
                // Counts only devices whose address differs from the linked lamp's. For example,
                // three found devices including the linked one give " x2".
                int count = 0;
                for (BluetoothDevice d : list) {
                    if( !d.getAddress().equals(macAddress) ){
                        count++;
                    }
                }
                deviceCount.setText(" x"+count);
                if( count >0){
                    deviceCountLinear.setVisibility(View.VISIBLE);
                    if( count != deviceCountTemp ){
                        FoundDeviceAnimation.showFoundDeviceAnimation(deviceCountLinear, RGBLightControlActivity.this);
                        deviceCountTemp = count;
                    }
                }else{
                    deviceCountLinear.setVisibility(View.GONE);
                }
                
                // The broadcast carries the whole list, linked device included, not the filtered
                // count.
                Intent intent = new Intent();
                intent.setAction(ACTION);
                intent.putParcelableArrayListExtra(INTENT_KEY, list);
                sendBroadcast(intent);
                
            }
        }
    };
    private ModeEditDialog modeEditDialog;
    private SettingsMenuPopupWindow menuWindow;
    private static final String TAG = "RGBLightControlActivity";
    private ImageView romanticeModeEdit;
    private ImageView colorsModeEdit;
    /**
     * Last brightness value actually sent, where -1 means none has been sent yet.
     * changeLampBrightness uses it to drop repeats.
     */
    private volatile int mPrevProgress = -1;
    /**
     * The first onColorSelected call after creation is ignored, so it sends no color.
     */
    private boolean isFirstEnterSelectorControl = true;
    /**
     * The first onProgressChanged call after creation is ignored, so it sends no brightness.
     */
    private boolean isFirstEnterLightBrightnessControl = true;
    /**
     * Broadcast action that makes this screen finish.
     */
    public static String BLECONTROLFINISH = "bleContrilFinish";
    public BroadcastReceiver receiver;
    private String macAddress;
    /**
     * Lets the timing and scene-mode queries run only on the first window focus.
     */
    private boolean hasNotGetConfig = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rgb_activity);
        // The linked device's address must be read before initView, because setDeviceCount filters
        // on it.
        macAddress = getIntent().getStringExtra("macAddress");
        currentDevices = new ArrayList<BluetoothDevice>();
        initView();
        reciverDeviceChanged();
        registerFinishReceiver();
    }
    
    /**
     * Registers this activity as the monitor's list-change callback and starts the periodic scan.
     */
    private void reciverDeviceChanged(){
        deviceMonitorControl = DeviceMonitorControl.getInstance(this);
        deviceMonitorControl.init(this);
        deviceMonitorControl.setDeviceListChangedCallback(this);
        // The TimerTask runs on the Timer's own thread. The matching stopMonitor is posted through
        // handler, so it runs on the UI thread 7000 ms after the scan starts.
        timer = new Timer();
        // Every 10 seconds, scan for nearby devices for 7 seconds
        task = new TimerTask() {
            @Override
            public void run() {
                if( !isTimertaskCancel ){
                    deviceMonitorControl.startMonitor(true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deviceMonitorControl.stopMonitor();
                        }
                    }, 7000);
                }
            }
        };
        // First run at 0 delay, then every 10000 ms. Each 7-second scan therefore ends before the
        // next tick begins.
        timer.schedule(task, 0, 10*1000);
    }

    /**
     * The receiver is kept in a field so that onDestroy can unregister it.
     */
    private void registerFinishReceiver() {
        receiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                if( BLECONTROLFINISH.equals(intent.getAction()) ){
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BLECONTROLFINISH);
        registerReceiver(receiver, filter);
    }

    private void initView() {
        menu = ((Button) findViewById(R.id.menu_btn));
        menu.setOnClickListener(this);
        timingOnoff = ((Button) findViewById(R.id.timing_onOff));
        timingOnoff.setOnClickListener(this);
        deviceCountLinear = (RelativeLayout) findViewById(R.id.deviceCountLinear);
        deviceCountLinear.setOnClickListener(this);
        deviceCount = (TextView) findViewById(R.id.deviceCount);
        setDeviceCount();
        colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
        colorPickerView.setonOffClickListener(this);
        colorPickerView.setColorListener(this);
        brightness_control = (SeekBar) findViewById(R.id.brightness_control);
        brightness_control.setOnSeekBarChangeListener(this);
        mode_linear = (MultiRadioGroup2) findViewById(R.id.mode_linear);
        mode_linear.setOnCheckedChangeListener(this);
        rb_colors = (RadioButton) findViewById(R.id.rb_colors);
        rb_happiness = (RadioButton) findViewById(R.id.rb_happiness);
        rb_infusepower = (RadioButton) findViewById(R.id.rb_infusepower);
        rb_relax = (RadioButton) findViewById(R.id.rb_relax);
        rb_romantice = (RadioButton) findViewById(R.id.rb_romantice);
        romantic_Linear = findViewById(R.id.romantic_Linear);
        romantic_Linear.setOnClickListener(this);
        colors_Linear = findViewById(R.id.colors_Linear);
        colors_Linear.setOnClickListener(this);
        // Both touch listeners return false, so touches still reach the radio buttons' normal
        // handling.
        rb_colors.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        rb_romantice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        volSub = (ImageView) findViewById(R.id.vol_sub);
        volSub.setOnClickListener(this);
        volAdd = (ImageView) findViewById(R.id.vol_add);
        volAdd.setOnClickListener(this);
        romanticeModeEdit = (ImageView) findViewById(R.id.romanticeMode_edit);
        colorsModeEdit = (ImageView) findViewById(R.id.colorsMode_edit);
        romanticeModeEdit.setOnClickListener(this);
        colorsModeEdit.setOnClickListener(this);
        // bindView runs last because it needs every view found above.
        bindView();
    }

    /**
     * Sets the badge from the monitor's current list before any scan result arrives. Entries
     * matching macAddress are removed from the returned list before counting. For example, [other,
     * linked] leaves one entry and shows " x1"; an empty or null list hides the badge.
     */
    private void setDeviceCount() {
        List<BluetoothDevice> list = DeviceMonitorControl.getInstance(this).getArroundDeviceList();
        if( list != null && list.size()>0 ){
            // Leave the currently linked device out of the count
            for (int i = 0; i < list.size(); i++) {
                if( list.get(i).getAddress().equals(macAddress) ){
                    list.remove(i);
                }
            }
            if( list.size()>0 ){
                deviceCountLinear.setVisibility(View.VISIBLE);
                deviceCount.setText(" x"+list.size());
            }else{
                deviceCountLinear.setVisibility(View.GONE);
            }
        }else{
            deviceCountLinear.setVisibility(View.GONE);
        }
        
    }

    /**
     * Restores the lamp on/off state, brightness and scene from AppSession. The seek bar stays
     * disabled while the lamp is off.
     */
    private void bindView() {
        Log.d(TAG, "isLampOn :" + AppSession.isLampOn()
                + " isRememberOn :" + AppSession.isRememberOn()
                + " LampBrightness :" + AppSession.getLampBrightness());
        colorPickerView.setOnOffState(AppSession.isLampOn());
        brightness_control.setProgress(AppSession.getLampBrightness());
        progressTemp = brightness_control.getProgress();
        brightness_control.setEnabled(AppSession.isLampOn());
        setSceneMode();
    }

    private void setSceneMode() {
        // The group listener is detached so that setChecked does not fire onCheckedChanged and
        // resend the scene. It is reattached at the end.
        mode_linear.setOnCheckedChangeListener(null);
        // Scene numbers 0 colors, 1 relax, 2 infuse power, 3 happiness and 4 romantic match those
        // sent in onCheckedChanged. 255 and any other value clear the selection. Only 0 and 4 show
        // an edit mark.
        switch (AppSession.getSceneMode()) {
            case 0:
                rb_colors.setChecked(true);
                openEditMode(R.id.rb_colors);
                break;
            case 1:
                rb_relax.setChecked(true);
                closeEditMode();
                break;
            case 2:
                rb_infusepower.setChecked(true);
                closeEditMode();
                break;
            case 3:
                rb_happiness.setChecked(true);
                closeEditMode();
                break;
            case 4:
                rb_romantice.setChecked(true);
                openEditMode(R.id.rb_romantice);
                break;
            case 255:
                mode_linear.clearCheck();
                closeEditMode();
                break;
            default:
                mode_linear.clearCheck();
                closeEditMode();
                break;
        }
        mode_linear.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            // Tapping the row (or edit mark) of the mode already checked opens its cycle editor.
            // Otherwise it checks the mode, which fires onCheckedChanged and sends the scene command.
            case R.id.romantic_Linear:
            case R.id.romanticeMode_edit:
                if( rb_romantice.isChecked() ){
                    modeEditDialog = new ModeEditDialog(this, ModeEditDialog.Mode.ROMANTICNIGHT, mManager);
                    modeEditDialog.setOnCycleChangedListener(this);
                    modeEditDialog.show();
                }else{
                    rb_romantice.setChecked(true);
                }
                break;
            case R.id.colors_Linear:
            case R.id.colorsMode_edit:
                if( rb_colors.isChecked() ){
                    modeEditDialog = new ModeEditDialog(this, ModeEditDialog.Mode.COLORS, mManager);
                    modeEditDialog.setOnCycleChangedListener(this);
                    modeEditDialog.show();
                }else{
                    rb_colors.setChecked(true);
                }
                break;
            case R.id.menu_btn:
                showMenuPopWindow();
                break;
            case R.id.deviceCountLinear:
                // Opens the device list with the linked address and the monitor's current list.
                // The "front" extra is set to "First".
                Intent in = new Intent();
                in.putExtra("linkedMacAddress", macAddress);
                in.putParcelableArrayListExtra("currentDevices", DeviceMonitorControl.getInstance(RGBLightControlActivity.this).getArroundDeviceList());
                in.setClass(this, DevicesListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("front", "First");
                in.putExtras(bundle);
                startActivityForResult(in, REQUESTCODE);
                break;
            case R.id.timing_onOff:
                Intent intent = new Intent(this, TimingLampOffActivity.class);
                startActivity(intent);
                break;
            case R.id.vol_sub:
                setVolUpDown(false);
                break;
            case R.id.vol_add:
                setVolUpDown(true);
                break;
            default:
                break;
        }
    }

    private void showMenuPopWindow() {
        // The stored device type for macAddress chooses the menu's product variant.
        BLEDevice findDevice = BLESqlite.getSingleton(RGBLightControlActivity.this).findDevice(macAddress);
        int productId = findDevice.getType();
        Log.w("xxxxx", productId+"");
        menuWindow = new SettingsMenuPopupWindow(productId, this,
                new SettingsMenuPopupWindow.MenuListener() {

                    @Override
                    public void onItemClick(SettingsMenuPopupWindow.MenuItem item) {
                        if( item != null ){
                            if( item == SettingsMenuPopupWindow.MenuItem.About ){
                                Intent intent = new Intent(RGBLightControlActivity.this, AboutActivity.class);
                                startActivity(intent);
                                
                            }else if( item == SettingsMenuPopupWindow.MenuItem.Settings ){
                                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                                startActivity(intent);
                            }else if( item == SettingsMenuPopupWindow.MenuItem.PersonalCenter ){
                                // Personal center and switch device are opened by implicit action
                                // strings, not by class.
                                Intent intent = new Intent("com.galnetia.action.cloud.UCenter");
                                intent.putExtra("ucenter_from", "A66");
                                startActivity(intent);
                            }else if( item == SettingsMenuPopupWindow.MenuItem.SwitchDevice ){
                                Intent intent = new Intent("com.galnetia.switchdevice");
                                intent.putExtra("isfromMenu", true);
                                intent.putExtra("isFromA66", true);
                                startActivity(intent);
                                overridePendingTransition(R.anim.in_from_down, R.anim.no_move);
                            }
                        }
                    }

                    @Override
                    public void dissMiss() {
                    }
                });
        menuWindow.showAsDropDown(findViewById(R.id.title_container));
    }

    @Override
    public void onOffcllick() {
        // Toggles from the state stored in AppSession, not from the view's state.
        setLampOnOff(!AppSession.isLampOn());
    }

    /**
     * The seek bar, the wheel and AppSession are updated whatever checkGatt makes of the result.
     */
    private void setLampOnOff(boolean isLampOn) {
        if (isLampOn) {
            RespResult result = mManager.lampSwitchToOn();
            checkGatt(result, this);
            brightness_control.setEnabled(true);
        } else {
            RespResult result = mManager.lampSwitchToOff();
            checkGatt(result, this);
            brightness_control.setEnabled(false);
        }
        colorPickerView.setOnOffState(isLampOn);
        AppSession.setLampOn(isLampOn);
    }

    @Override
    public void onColorSelected(int[] color, int x, int y) {
        Log.w("0000000000colorSelected", Arrays.toString(color) + "");
        // A color is sent only while the lamp is on and after the first callback. Then the wheel
        // position is saved so that it can be restored later. color[0..2] are passed as the three
        // channel values.
        if( AppSession.isLampOn() && !isFirstEnterSelectorControl  ){
            RespResult result = mManager.setLampColor(color[0], color[1], color[2]);
            checkGatt(result, this);
            AppSession.setSelectorXAndY(getApplicationContext(), x, y);
            Log.w("0000000000B", x + "      " + y);
        }
        isFirstEnterSelectorControl = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (AppSession.isLampOn() && !isFirstEnterLightBrightnessControl ) {
            // Sends only when the distance from progressTemp is a multiple of 5. With progressTemp
            // 50, progress 60 or 40 sends, but 62 does not. Sending a brightness clears the scene
            // selection with the listener detached, so no scene command goes out, and hides both
            // edit marks.
            int dragProgress = Math.abs(progress - progressTemp);
            if( (dragProgress%5) ==0 ){
                changeLampBrightness(seekBar.getProgress());
                mode_linear.setOnCheckedChangeListener(null);
                mode_linear.clearCheck();
                mode_linear.setOnCheckedChangeListener(this);
                closeEditMode();
            }
            
        }
        isFirstEnterLightBrightnessControl = false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the final position on release. changeLampBrightness drops it if the last step
        // already sent the same value.
        changeLampBrightness(seekBar.getProgress());
    }

    @Override
    public void onCheckedChanged(MultiRadioGroup2 group, int checkedId) {
        // result stays null for an id matching no case, and is passed to checkGatt as is.
        RespResult result = null;
        Log.w("xxxxxx", group.getCheckedRadioButtonId()+"");
        // Checking any scene marks the lamp on locally. No separate lampSwitchToOn is sent here.
        brightness_control.setEnabled(true);
        colorPickerView.setOnOffState(true);
        AppSession.setLampOn(true);
        switch (checkedId) {
            case R.id.rb_relax:
                closeEditMode();
                // Fixed scenes pass 0xff as the second argument. Romantic and colors pass their
                // stored change cycle instead.
                result = mManager.setLampSceneMode(1, 0xff);
                break;
            case R.id.rb_infusepower:
                result = mManager.setLampSceneMode(2, 0xff);
                closeEditMode();
                break;
            case R.id.rb_happiness:
                result = mManager.setLampSceneMode(3, 0xff);
                closeEditMode();
                break;
            case R.id.rb_romantice:
                openEditMode(R.id.rb_romantice);
                result = mManager.setLampSceneMode(4, AppSession.getRomanticModeChangeCycle());
                break;
            case R.id.rb_colors:
                openEditMode(R.id.rb_colors);
                result = mManager.setLampSceneMode(0, AppSession.getColorsModeChangeCycle());
                break;
        }
        checkGatt(result, this);
    }
    
    /**
     * Shows only the edit mark of the given editable mode. Any other id leaves both marks as they
     * are.
     */
    public void openEditMode(int id){
        if( id==R.id.rb_romantice ){
            romanticeModeEdit.setVisibility(View.VISIBLE);
            colorsModeEdit.setVisibility(View.INVISIBLE);
        }else if( id==R.id.rb_colors ){
            romanticeModeEdit.setVisibility(View.INVISIBLE);
            colorsModeEdit.setVisibility(View.VISIBLE);
        }
    }
    
    public void closeEditMode(){
        romanticeModeEdit.setVisibility(View.INVISIBLE);
        colorsModeEdit.setVisibility(View.INVISIBLE);
    }
    

    /**
     * Saves to AppSession and sends only when progress differs from mPrevProgress. For example, 40
     * then 40 sends once, and 40 then 45 sends twice.
     */
    private void changeLampBrightness(final int progress) {
        if( mPrevProgress != progress ){
            AppSession.setLampBrightness(progress);
            mPrevProgress = progress;
            RespResult resp = mManager.setLampBrightness(0xff, progress);
            checkGatt(resp, this);
        }
    }

    private void setVolUpDown(boolean up) {
        if( up ){
            RespResult result = mManager.setVolUp();
            checkGatt(result, this);
        }else{
            RespResult result = mManager.setVolDown();
            checkGatt(result, this);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        regiestQuit();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The queries run on a new thread so that the device calls stay off the UI thread. The
        // flag is cleared right after the thread starts, so later focus changes do nothing.
        if( hasFocus && hasNotGetConfig ){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    queryTimingOnOffConfig();
                    queryColorsAndRomanticModeConfig();
                }
            }).start();
            hasNotGetConfig = false;
        }
    }
    
    private void queryColorsAndRomanticModeConfig() {
        // Queries scenes 0 (colors) and 4 (romantic), the two modes with editable cycles.
        mManager.queryRGBSceneMode((byte)0);
        mManager.queryRGBSceneMode((byte)4);
    }

    private void queryTimingOnOffConfig() {
        mManager.queryTimingOnOffConfig();
    }

    @Override
    public void onDeviceChanged(List<BluetoothDevice> devices) {
        for (BluetoothDevice bluetoothDevice : devices) {
            Log.w("ondevicechanged", bluetoothDevice.getName()+"   :"+bluetoothDevice.getAddress());
        }
        // The list goes to handler for the UI work. message.obj holds the incoming list, not
        // currentDevices.
        Message message = Message.obtain();
        currentDevices.clear();
        currentDevices.addAll(devices);
        message.obj = devices;
        message.what=MESSAGE_FOUNDDEVICE;
        if( handler != null ){
            handler.sendMessage(message);
        }
    }

    @Override
    public void onCycleChanged() {
        if(!AppSession.isLampOn()){
            RespResult result = mManager.lampSwitchToOn();
            checkGatt(result, this);
            AppSession.setLampOn(true);
            colorPickerView.setOnOffState(true);
            brightness_control.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before the cancels so that a tick already in progress skips starting a
        // scan.
        isTimertaskCancel = true;
        task.cancel();
        timer.cancel();
        deviceMonitorControl.shutDown();
        unregisterReceiver(receiver);
    }
}
