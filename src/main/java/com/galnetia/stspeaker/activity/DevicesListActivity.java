/*
 * Shows the Bluetooth devices passed in by the launching intent and lets the user switch the
 * connection to one of them. onCreate reads the current classic device and the linked BLE address
 * from intent extras, and initUI fills the header and wires the list. It then registers this
 * screen as the connect listener and hands the device list to the adapter. A tapped classic device
 * is sent as a message to the scan task's handler, while an LE or dual-mode device goes to
 * mManager.changeConnect. The BTConnectListener callbacks end the loading state, and a finished
 * device-info query opens the light control panel.
 */
package com.galnetia.stspeaker.activity;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetia.pulsea66.BLEDevice;
import com.galnetia.pulsea66.BLESqlite;
import com.galnetia.pulsea66.activity.BaseTransportActivity;
import com.galnetia.pulsea66.activity.ControlPannelActivity;
import com.galnetia.pulsea66.activity.RetryFailActvity;
import com.galnetia.pulsea66.remoting.transport.module.ble.uuid.GattUtils;
import com.galnetia.stspeaker.Bluetooth2Device;
import com.galnetia.stspeaker.Bluetooth2DeviceSqlite;
import com.galnetia.stspeaker.DeviceListAdapter;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.manager.connect.SLSpeakerConnectManager;
import com.galnetia.stspeaker.manager.connect.service.BTConnectService;
import com.galnetia.stspeaker.scanmodule.ConnectControl;
import com.galnetia.stspeaker.util.BleDeviceScanRecordUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The listener callbacks below arrive from the BTConnectService registered in
 * initChangeConnectManager.
 */
public class DevicesListActivity extends BaseTransportActivity implements BTConnectService.BTConnectListener{

    public RelativeLayout rootView;
    private TextView currentdeviceName;
    private ImageView currentdeviceIcon;
    private ListView devicesList;
    private ArrayList<BluetoothDevice> initData;
    private DeviceListAdapter deviceListAdapter;
    public ConnectControl connectControl;
    private String currentConnectBleName;
	private ImageView deviceList_back;
    /**
     * Starts as the intent's "currentConnect" extra and is replaced by the tapped classic device;
     * onQueryDeviceInfoFinish forwards it to the next screen.
     */
    private BluetoothDevice currentConnectBluetooth2Device;
    /**
     * A BLE MAC address; when present it selects the adapter's highlighted row and the BLE header
     * block in initUI.
     */
    private String linkedMacAddress;
    protected SLSpeakerConnectManager mSLConnectManager;
    public String tag;

    public static final String CURRENTDEVICES = "currentDevices";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_list);


         currentConnectBluetooth2Device = getIntent()
         .getParcelableExtra("currentConnect");
         if (currentConnectBluetooth2Device!=null) {
           Log.w("curConBluetooth2Device", "" + currentConnectBluetooth2Device.getName());
        }
        // The BLE name is looked up from the local BLE store here so that initUI can later
        // override the header with the BLE device's identity.
        linkedMacAddress = getIntent().getStringExtra("linkedMacAddress");
        Log.w("linkedMacAddress", "" + linkedMacAddress);
        if (linkedMacAddress != null) {
            BLEDevice device = BLESqlite.getSingleton(this).findDevice(linkedMacAddress);
            currentConnectBleName = device.getDeviceName();
            Log.w("currentConnectBle", "" + currentConnectBleName);
        }
        initData = getIntent().<BluetoothDevice> getParcelableArrayListExtra(CURRENTDEVICES);
        // initUI must run before initData because it assigns devicesList, which initData binds to
        // the adapter; the listener is registered before start() and initData.
        initUI();
        
        initChangeConnectManager();
        start();
        initData();
    }
    
      private void initChangeConnectManager() {
        connectControl = new ConnectControl(this);
        mSLConnectManager = SLSpeakerConnectManager.getInstance(this);
		// The listener is attached before init() so that callbacks raised during initialisation
		// reach this screen.
		mSLConnectManager.getmBTConnectService().setConnectListener(this);
		mSLConnectManager.init();
         
	}

	private void initData() {
        deviceListAdapter = new DeviceListAdapter(this);
        devicesList.setAdapter(deviceListAdapter);
        // Passing the linked BLE address lets the adapter mark that entry as the current device; a
        // null address marks none.
        deviceListAdapter.setCurrentDeviceMacAddress(linkedMacAddress);;
        deviceListAdapter.setData(initData);


        IntentFilter filter = new IntentFilter();
        filter.addAction("ondeviceChanged");
        filter.addAction("ondeviceChanged");
        // Registered once per onCreate and paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mReceiver, filter);

    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initUI() {
        rootView = (RelativeLayout) findViewById(R.id.devicesLayout);
        currentdeviceName = (TextView) findViewById(R.id.currentdevice_name);
		deviceList_back = (ImageView) findViewById(R.id.deviceList_back);	
		deviceList_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        currentdeviceIcon = (ImageView) findViewById(R.id.device_icon);
        if(currentConnectBluetooth2Device!=null){
            // A name stored locally for this address takes precedence over the device's advertised
            // Bluetooth name.
            Bluetooth2Device device = 
            		Bluetooth2DeviceSqlite.getSingleton(this).findDevice(currentConnectBluetooth2Device.getAddress());
            if (device!=null) {
                currentdeviceName.setText(device.getDeviceName());
            } else {
                currentdeviceName.setText(currentConnectBluetooth2Device.getName());
            }

            // The icon is chosen by exact match on the advertised name, not the stored one; any
            // other name, including null, gets the default pulse icon.
            if ("Pulse Link C01-BR30".equals(currentConnectBluetooth2Device.getName())
            		|| "Pulse Link".equals(currentConnectBluetooth2Device.getName())) {
                currentdeviceIcon.setImageResource(R.mipmap.icon_link);
            } else if ("Galnetia Wave".equals(currentConnectBluetooth2Device.getName())) {
				currentdeviceIcon.setImageResource(R.mipmap.icon_wave);
			} else if("Pulse2".equals(currentConnectBluetooth2Device.getName())) {
                currentdeviceIcon.setImageResource(R.mipmap.icon_pulse2);
            } else 
            	currentdeviceIcon.setImageResource(R.mipmap.icon_pulse);

        }
        if (!TextUtils.isEmpty(currentConnectBleName)) {
            // Service UUID strings from the saved scan record decide the label and icon; A66 is
            // checked before SOLO2 and RGB, so a record carrying several uses the first match.
            ArrayList<String> uuidStrings = BleDeviceScanRecordUtils.getInstance().getBleDeviceScanRecord(linkedMacAddress);
            if (uuidStrings == null) {
                // No scan record when the lamp was found by the Pulse scan, not by ScanTask.
                uuidStrings = new ArrayList<String>();
            }
            if (uuidStrings.contains(GattUtils.A66_SERVICE_ID.toString())) {
                currentdeviceName.setText("Pulse Solo");
                currentdeviceIcon.setImageResource(R.mipmap.icon_pulsesolo);
            } else if (uuidStrings.contains(GattUtils.SOLO2_SERVICE_ID.toString())) {
                currentdeviceName.setText("Pulse Solo");
                currentdeviceIcon.setImageResource(R.mipmap.icon_pulsesolo);
            } else if (uuidStrings.contains(GattUtils.RGB_SERVICE_ID.toString())) {
                currentdeviceName.setText(getString(R.string.rgb_name));
                currentdeviceIcon.setImageResource(R.mipmap.icon_rgb);
            } else {
                // With no known service UUID, the stored BLE name is shown with the solo icon.
                currentdeviceName.setText(currentConnectBleName);
                currentdeviceIcon.setImageResource(R.mipmap.icon_pulsesolo);
            }
        }
        devicesList = (ListView)findViewById(R.id.list_devices);
        devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while the adapter has no data, such as a list row shown without a
                // loaded device.
                if (deviceListAdapter.getData() == null || deviceListAdapter.getData().size() <= 0) {
                	return;
                }
                BluetoothDevice device = deviceListAdapter.getItem(position);
                // BluetoothDevice.getType needs API 18, hence the JELLY_BEAN_MR2 target;
                // DEVICE_TYPE_UNKNOWN matches no case, so such a tap starts no loading and does
                // nothing.
                switch (device.getType()) {
                case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                	startLoading();
                	// When mManager initialises, its socket is shut down before the new classic
                	// connection request is queued.
                	if (mManager.initialize()) {
                		mManager.shutDownSocket();
                       }
                	LinkedList<BluetoothDevice> mDeviceList = new LinkedList<BluetoothDevice>();
                	mDeviceList.add(device);
                	// Remembered so the classic device can be passed on once the device-info query
                	// completes.
                	currentConnectBluetooth2Device = device;
                	Message msg = new Message();
                	msg.what = 140;
                	msg.obj = mDeviceList;
                	// The scan task receives the single tapped device as a one-element list in
                	// msg.obj.
                	connectControl.getScanTask().getTargetHandler().sendMessage(msg);
                    break;
                case BluetoothDevice.DEVICE_TYPE_LE:
                case BluetoothDevice.DEVICE_TYPE_DUAL:
                	startLoading();
                	// LE and dual-mode devices reconnect through mManager, and both control panel
                	// screens are told to finish.
                	mManager.changeConnect(device.getAddress());
                	Intent intent = new Intent(RetryFailActvity.LIGHTCONTROLPANNEL_FINISH);
            		sendBroadcast(intent);
            		sendBroadcast(new Intent(ControlPannelActivity.BLECONTROLFINISH));
                	break;
                }
            }
        });
    }

    public void jumpToFirst() {

    }

    // The list connects only the device the user taps.
    @Override
    public void onBleIsStart() {
    }

    @Override
    public void onBackPressed() {
        // System back returns result code 100 with a "second" extra, whereas the header back arrow
        // finishes without setting a result.
        Intent in = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("second", "Second");
        in.putExtras(bundle);
        setResult(100, in);
        finish();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ondeviceChanged")
                    || intent.getAction().equals("ondeviceChanged")) {
                intent.getParcelableArrayListExtra("scanDevices");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }


	@Override
	public void findSpeakerFailure() {
		finishLoading();
		Intent intent = new Intent(DevicesListActivity.this,RetrySearchActivity.class);
		startActivity(intent);
		finish();
	}

    @Override
    public void findSpeakerSuccess() {
        finishLoading();
    }

    @Override
    public void connectDeviceError() {
        finishLoading();
    }

	@Override
	public void btA2dpIsOff() {
		finishLoading();
	}

	@Override
	public void onQueryDeviceInfoFinish() {
		finishLoading();

        // Open control panels are closed before the light control panel is started, so only one
        // stays on the stack.
        sendBroadcast(new Intent(RetryFailActvity.LIGHTCONTROLPANNEL_FINISH));
        sendBroadcast(new Intent(ControlPannelActivity.BLECONTROLFINISH));

        final android.content.Intent intent = new android.content.Intent();
        intent.setClass(getApplicationContext(),
                com.galnetia.stspeaker.activity.LightControlPannelActivity.class);
        // Carries the classic device chosen here, or the one received at launch if none was
        // tapped.
        intent.putExtra(SearchAndConnectActivity.INTENT_KEY,
				currentConnectBluetooth2Device);
		startActivity(intent);
		finish();
	}
}
