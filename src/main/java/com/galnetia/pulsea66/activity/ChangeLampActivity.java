/*
 * Lists nearby Bluetooth LE lamps so the user can pick one to connect to, and shows the currently
 * linked lamp above the list unless the screen was opened in just-scan mode. Refreshing clears the
 * adapter and starts a scan through mManager. The scan callback moves to the UI thread, keeps only
 * advertisements whose 16-bit service UUIDs (found by parseData) include CC02 or FEE8, and feeds
 * those devices into LeDeviceListAdapter. Tapping a row stops the scan and connects, or switches
 * the connection, remembering the chosen address so a disconnect of that lamp triggers retry. In
 * just-scan mode the back press is blocked, and a scan that ends empty slides up a bottom panel;
 * closing that panel shuts the service down and finishes all tracked activities.
 */
package com.galnetia.pulsea66.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.pulsea66.BLEDevice;
import com.galnetia.pulsea66.BLESqlite;
import com.galnetia.pulsea66.R;
import com.galnetia.pulsea66.service.ServiceManager;
import com.galnetia.pulsea66.util.ActivityTask;
import com.galnetia.pulsea66.util.AnimationImpl;
import com.galnetia.pulsea66.util.AnimationListener;
import com.galnetia.pulsea66.util.AppSession;
import com.galnetia.pulsea66.util.GlobalConfig;
import com.galnetia.pulsea66.util.TranslateAnimationUtil;
import com.galnetia.pulsea66.view.ThTextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.UUID;

public class ChangeLampActivity extends BaseTransportActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, AnimationListener {
    private static final String TAG = ChangeLampActivity.class.getSimpleName();
    private View ivBack;
    private TextView tvLinkedName;
    private ListView lvUnlinkedList;
    private TextView tvUnlinkedTitle;
    private View layoutLinked;
    private boolean isAuto = false;
    private Animation mAnimRefresh;
    /**
     * MAC of the already linked lamp, from the "linkedMacAddress" extra; it keys the database name
     * lookup and is handed to the edit screen. When it is empty the session lamp name is shown
     * instead.
     */
    private String linkedMacAddress;
    private View no_device_available;
    /**
     * 判断是打开app时的配网过程还是配自己定义的要求配网 true->app false->要求配网
     */
    private boolean mIsJustScan;
    /**
     * Created the first time a just-scan search ends with no devices, then reused for later empty
     * scans.
     */
    private AnimationImpl mBottomAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a66_change_lamp_activity);
        // The "A66_COMPLETE" broadcast goes out as soon as the screen is created, before any view
        // is set up.
        Intent a66Completed = new Intent("A66_COMPLETE");
        this.sendBroadcast(a66Completed);
        Intent intent = getIntent();
        linkedMacAddress = intent.getStringExtra("linkedMacAddress");
        // initView must run first because bindView writes into the views it looks up; bindView
        // also sets mIsJustScan, which the check below reads.
        initView();
        bindView(intent);

        if (mIsJustScan) {
            regiestQuit();
        }

    }

    private void initView() {
        no_device_available = findViewById(R.id.no_device_available_lin);

        View ivChangeName = findViewById(R.id.linked_item);
        View ivRefresh = findViewById(R.id.change_lamp_refresh);
        ivBack = findViewById(R.id.change_lamp_back);
        layoutLinked = findViewById(R.id.change_lamp_selected_layout);
        tvLinkedName = (TextView) findViewById(R.id.selected_name);
        lvUnlinkedList = (ListView) findViewById(R.id.no_selected_list);
        // The placeholder is attached before the adapter so the list shows it while no lamp has
        // been found yet.
        setListEmptyView(lvUnlinkedList);
        tvUnlinkedTitle = (TextView) findViewById(R.id.change_lamp_no_selected_title);
        // Points at the same view as no_device_available.
        mNoDeviceAvailable = (LinearLayout) findViewById(R.id.no_device_available_lin);

        mLeDeviceListAdapter = new LeDeviceListAdapter();
        lvUnlinkedList.setAdapter(mLeDeviceListAdapter);
        layoutLinked.setVisibility(View.VISIBLE);
        ivRefresh.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivChangeName.setOnClickListener(this);
        lvUnlinkedList.setOnItemClickListener(this);
        // 当没有刷新到数据的背景动画
        mAnimRefresh = AnimationUtils.loadAnimation(this, R.anim.refresh_anim);
        mAnimRefresh.setInterpolator(new LinearInterpolator());
        // The rotation is only attached here; refresh starts it and the end-of-scan branch of the
        // callback cancels it.
        findViewById(R.id.change_lamp_refresh_image).setAnimation(mAnimRefresh);

    }

    private void bindView(Intent intent) {
        // 判断是已经连接过蓝牙设置过wifi了还是 只要显示已经连接过蓝牙的图
        mIsJustScan = intent.getBooleanExtra("just_scan", false);
        Log.d(TAG, "ChangeLamp just scan is " + mIsJustScan);
        // Just-scan hides both the back button and the linked row, so picking from the list is the
        // only way forward.
        if (mIsJustScan) {
            ivBack.setVisibility(View.INVISIBLE);
            layoutLinked.setVisibility(View.GONE);
        } else {
            // Name preference: the name stored in the database for this MAC, else the session lamp
            // name.
            BLEDevice device = BLESqlite.getSingleton(this).findDevice(
                    linkedMacAddress);
            if (device != null) {
                tvLinkedName.setText(device.getDeviceName());
            } else {
                tvLinkedName.setText(AppSession.getLampName());
            }
            // The tag holds the session lamp address; the scan filter compares scanned addresses
            // with it to keep the linked lamp out of the list.
            tvLinkedName.setTag(AppSession.getLampAddress(this));
            ivBack.setVisibility(View.VISIBLE);
            layoutLinked.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a placeholder row from the normal item layout, with a gray "no satellite" text, and
     * registers it as the list's empty view. It is inserted at child index 2 of the list's parent,
     * so that parent must already hold at least two children, or addView throws.
     */
    public void setListEmptyView(ListView listView) {
        View emptyView = getLayoutInflater().inflate(
                R.layout.a66_listitem_device, null);
        ((ViewGroup) listView.getParent()).addView(emptyView, 2);
        View itemContent = emptyView.findViewById(R.id.item_content);
        ImageView ivLampIcon = (ImageView) emptyView
                .findViewById(R.id.lamp_icon);
        ivLampIcon.setBackgroundResource(R.drawable.a66_lamp_noselected_icon);
        itemContent.setBackground(getResources().getDrawable(
                R.drawable.a66_list_emptyitem_full));
        ThTextView tvDeviceName = ((ThTextView) emptyView
                .findViewById(R.id.device_name));
        tvDeviceName.setText(R.string.no_satellite_could_be_link);
        tvDeviceName.setTextColor(getResources().getColorStateList(
                (R.color.a66_text_gray)));
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 当还有正在加载时，就不执行
        if (!hasShowLoading()) {
            refresh();
        }
        // The name is re-read on every resume, so a rename made in ChangeLampEditActivity shows up
        // on return.
        if (TextUtils.isEmpty(linkedMacAddress)) {
            tvLinkedName.setText(AppSession.getLampName());
        } else {
            BLEDevice device = BLESqlite.getSingleton(this).findDevice(
                    linkedMacAddress);
            if (device != null) {
                tvLinkedName.setText(device.getDeviceName());
            } else {
                tvLinkedName.setText(AppSession.getLampName());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("onnewIntent", "xxxxx");
        // Re-binding with the new extras lets a reused instance switch between just-scan and
        // linked mode; mIsJustScan is updated before the check below.
        bindView(intent);
        if (mIsJustScan) {
            regiestQuit();
        }

    }

    @Override
    public void onBackPressed() {
        // 判断是不是第一次配网
        if (!mIsJustScan) {
            // In just-scan mode the press is swallowed; the user leaves only by choosing a lamp or
            // by closing the no-device panel.
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        BluetoothDevice device = mLeDeviceListAdapter.getDevice(position);
        // Scanning stops before connecting, so no new results arrive during the connection.
        mManager.scanDevice(mLeScanCallback, false);
        if (device != null) {
            String address = device.getAddress();
            // Recorded so that onBleIsDisconnected retries only for the lamp chosen here.
            mChangeAddress = address;
            startLoading();
            // With no stored lamp address a plain connect is made; otherwise the stored address is
            // cleared first and changeConnect switches away from the current lamp.
            if (AppSession.getLampAddress(this) == null) {
                mManager.connect(address);
            } else {
                AppSession.setLampAddress(this, null);
                mManager.changeConnect(device.getAddress());
            }

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The scan stops whenever the screen leaves the foreground; onResume starts a new one
        // through refresh.
        mManager.scanDevice(mLeScanCallback, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.change_lamp_back:
            finish();
            break;
        case R.id.linked_item:
            showChangeName();
            break;
        case R.id.change_lamp_refresh:
            // The no-device panel is hidden before a new scan, so it can appear again if that scan
            // also ends empty.
            no_device_available.setVisibility(View.GONE);
            refresh();
            break;
        }
    }

    private void showChangeName() {
        Intent intent = new Intent(this, ChangeLampEditActivity.class);
        // Sends the linked MAC under the "text" key that ChangeLampEditActivity reads.
        intent.putExtra("text", linkedMacAddress);
        startActivity(intent);
    }

    private void refresh() {
        // Clearing first drops devices from the previous scan; reset before startNow restarts the
        // spinner from its first frame.
        mLeDeviceListAdapter.clear();
        mManager.scanDevice(mLeScanCallback, true);
        mAnimRefresh.reset();
        mAnimRefresh.startNow();
    }

    static class ViewHolder {
        ThTextView deviceName;
    }

    private class LeDeviceListAdapter extends BaseAdapter {
        /**
         * Scan results in arrival order; addDevice skips duplicates through contains, which relies
         * on BluetoothDevice.equals.
         */
        private ArrayList<BluetoothDevice> mLeDevices;
        private LayoutInflater mInflator;

        public LeDeviceListAdapter() {
            super();
            mLeDevices = new ArrayList<BluetoothDevice>();
            mInflator = getLayoutInflater();
        }

        public void addDevice(BluetoothDevice device) {
            if (!mLeDevices.contains(device)) {
                mLeDevices.add(device);
                notifyDataSetChanged();
            }
        }

        public BluetoothDevice getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEmpty() {
            // The end-of-scan branch of the callback reads this to decide whether to show the
            // no-device panel.
            return mLeDevices.size() == 0;
        }

        /**
         * Picks rounded or flat backgrounds by row position. With three rows, row 0 gets the top
         * shape with a divider, row 1 the center shape with a divider, and row 2 the bottom shape
         * with no divider. A single row gets the full shape with no divider.
         */
        private void changeBackground(int position, View convertView) {
            View itemContent = convertView.findViewById(R.id.item_content);
            View line = convertView.findViewById(R.id.item_line);
            if (position == 0) {
                line.setVisibility(View.GONE);
                if (getCount() == 1) {
                    line.setVisibility(View.GONE);
                    itemContent.setBackground(getResources().getDrawable(
                            R.drawable.a66_list_item_full));
                } else {
                    line.setVisibility(View.VISIBLE);
                    itemContent.setBackground(getResources().getDrawable(
                            R.drawable.a66_list_item_top));
                }
            } else if (position == getCount() - 1) {
                itemContent.setBackground(getResources().getDrawable(
                        R.drawable.a66_list_item_bottom));
                line.setVisibility(View.GONE);
            } else {
                itemContent.setBackground(getResources().getDrawable(
                        R.drawable.a66_list_item_center));
                line.setVisibility(View.VISIBLE);
            }
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Standard holder reuse: only a newly inflated row looks up its text view, and
            // recycled rows read it back from the tag.
            if (view == null) {
                view = mInflator.inflate(R.layout.a66_listitem_device, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceName = (ThTextView) view
                        .findViewById(R.id.device_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            changeBackground(position, view);
            BluetoothDevice device = mLeDevices.get(position);
            final String deviceName = device.getName();
            final String address = device.getAddress();
            BLEDevice deviceInSql = BLESqlite.getSingleton(
                    ChangeLampActivity.this).findDevice(address);
            // A name saved in the database wins over the name the device advertises.
            if (deviceInSql != null) {
                viewHolder.deviceName.setText(deviceInSql.getDeviceName());
            } else {
                viewHolder.deviceName.setText(deviceName);
            }
            return view;
        }
    }

    @Override
    public void isOpenStart(Animation animation) {

    }

    @Override
    public void isOpenEnd(Animation animation) {

    }

    @Override
    public void isCloseStart(Animation animation) {
        // When the panel starts closing, the service is shut down, an activity for the
        // "com.galnetia.switchdevice" action is started with isfromMenu false, and every activity
        // tracked by ActivityTask is finished.
        ServiceManager mManager = ServiceManager
                .getInstance(getApplication());
        mManager.shutdown();
        Intent i = new Intent();
        i.setAction("com.galnetia.switchdevice");
        i.putExtra("isfromMenu", false);
        startActivity(i);
        ActivityTask.getInstance().finishAllActivity();
    }

    @Override
    public void isCloseEnd(Animation animation) {

    }

    /**
     * Appends the last colon-separated part of the address, so "AA:BB:CC:DD:EE:0F" gives "Pulse
     * 0F"; a null address gives just "Pulse ".
     */
    private String getFakeName(String address) {
        String fakeName = "Pulse ";
        if (address != null) {
            String address_array[] = address.split(":");
            fakeName += address_array[address_array.length - 1];
        }
        return fakeName;
    }

    @Override
    protected void onBleIsDisconnected(String address) {
        // Disconnects of any lamp other than the one chosen in onItemClick are ignored.
        if (address.equals(mChangeAddress)) {
            retry(address);
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                final byte[] scanRecord) {
            // Every result is posted to the UI thread because handling it touches the adapter and
            // views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (device != null) {
                        Log.d(TAG,
                                "mLeScanCallback device name is ["
                                        + device.getName() + "] address is ["
                                        + device.getAddress() + "]");
                        String deviceName = device.getName();
                        String address = device.getAddress();
                        // Skips nameless or addressless devices, and skips the linked lamp while
                        // its row is visible: that is a device whose name contains the linked name
                        // and whose address equals the tag set in bindView.
                        if (deviceName != null
                                && address != null
                                && !(layoutLinked.getVisibility() == View.VISIBLE
                                        && deviceName.contains(tvLinkedName
                                                .getText()) && tvLinkedName
                                        .getTag() != null && address
                                        .equals(String
                                                .valueOf(tvLinkedName.getTag())))) {
                            // While the loading indicator shows, new results are dropped.
                            // Otherwise a device is listed only if its advertisement names service
                            // CC02 or FEE8.
                            if (!hasShowLoading()) {
                                ArrayList<UUID> list = parseData(scanRecord);
                                if (list.contains(stringToUUID("CC02"))
                                        || list.contains(stringToUUID("FEE8"))) {
                                    mLeDeviceListAdapter.addDevice(device);
                                }
                            }
                        }
                    } else {
                        // A null device is handled as the end of a scan.
                        Log.d(TAG, "mLeScanCallback mAnimRefresh cancel");
                        // 当第一次配网的时候，如果没有搜到设备，需要显示提示搜索不到设备内容，
                        // 并提供重新搜索操作
                        if (mIsJustScan && mLeDeviceListAdapter.isEmpty()) {
                            if (mBottomAnimation == null) {
                                mBottomAnimation = new TranslateAnimationUtil(
                                        AnimationImpl.Orientation.DOWN, no_device_available);
                            }
                            // The listener is set on each show so that closing the panel reaches
                            // isCloseStart.
                            mBottomAnimation.setAnimationListener(ChangeLampActivity.this);
                            mBottomAnimation.open();
                            no_device_available
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            mBottomAnimation.close();
                                        }
                                    });
                            // 当android6.0的时候，NEXUS5需要打开位置服务方可搜到设备
                            showLocationEnableTips();
                        }
                        // The spinner stops at scan end whether or not the panel was shown.
                        mAnimRefresh.cancel();
                    }
                }
            });
        }
    };
    /**
     * Written in onItemClick and read in onBleIsDisconnected.
     */
    private volatile String mChangeAddress;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private LinearLayout mNoDeviceAvailable;

    /**
     * Low 64 bits shared by every UUID that stringToUUID builds; the local of the same name in
     * parseData's 128-bit branch shadows it.
     */
    public static final long leastSigBits = -9223371485494954757L;

    /**
     * Walks the advertisement as Bluetooth AD structures: a length byte, a type byte, then length
     * minus one data bytes. Only 16-bit UUID lists (types 0x02, 0x03, 0x14) are added to the
     * result. Little-endian order means the bytes E8 FE read as 0xFEE8.
     */
    public static ArrayList<UUID> parseData(byte[] adv_data) {
        ArrayList<UUID> uuids = new ArrayList<UUID>();
        ByteBuffer buffer = ByteBuffer.wrap(adv_data).order(
                ByteOrder.LITTLE_ENDIAN);

        // Fewer than three bytes cannot hold a length, a type and any data, so the walk stops.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            if (length == 0)
                break;
            // The length counts the type byte plus the data, so it must fit in what remains; a
            // zero length marks padding after the last structure.
            if (length > buffer.remaining())
                break;

            byte type = buffer.get();
            // From here, length counts only the data bytes not yet consumed.
            length -= 1;

            switch (type) {
            case 0x02: // Partial list of 16-bit UUIDs
            case 0x03: // Complete list of 16-bit UUIDs
            case 0x14: // List of 16-bit Service Solicitation UUIDs
                while (length >= 2) {

                    // Formatter prints a negative Short by adding 2^16, so the bytes E8 FE (short
                    // -280) become "0000fee8", which fills the first field of the UUID text.
                    String uuid16_t = String.format(
                            "%08x-0000-1000-8000-00805f9b34fb",
                            buffer.getShort());
                    UUID uuid = UUID.fromString(uuid16_t);
                    length -= 2;

                    uuids.add(uuid);
                }
                break;

            case 0x04: // Partial list of 32 - bit UUIDs
            case 0x05: // Complete list of 32 - bit UUIDs

                while (length >= 4) {
                    String uuid32_t = String.format(
                            "%08x-0000-1000-8000-00805f9b34fb", buffer.getInt());
                    UUID uuid = UUID.fromString(uuid32_t);
                    length -= 4;
                }
                break;

            case 0x06: // Partial list of 128-bit UUIDs
            case 0x07: // Complete list of 128-bit UUIDs
                // Loop through the advertised 128-bit UUID's.
            case 0x15: // List of 128 - bit Service Solicitation UUIDs;
                while (length >= 16) {
                    long leastSigBits = buffer.getLong();
                    long mostSigBits = buffer.getLong();
                    UUID uuid = new UUID(mostSigBits, leastSigBits);
                    length -= 16;
                }
                break;

            // Manufacturer data: the two-byte company id is read, and the rest is skipped by the
            // position jump below.
            case (byte) 0xFF:
                if (length >= 2) {
                    buffer.getShort();
                    length -= 2;
                }

                break;
            // Flags: a single byte is consumed.
            case 0x01:
                if (length >= 1) {
                    buffer.get();
                    length -= 1;
                }
                break;
            case 0x08:
            case 0x09:
                // Shortened or complete local name: the whole data part is read, and length
                // becomes zero so nothing is skipped afterwards.
                byte[] nameBytes = new byte[length];
                buffer.get(nameBytes, 0, length);
                length = 0;
                String deviceName = new String(nameBytes).trim();
                break;
            default:
            }

            // Skips any data the case above did not consume, including unknown types, so the next
            // pass starts on the next structure's length byte.
            if (length > 0) {
                buffer.position(buffer.position() + length);
            }

        }
        return uuids;
    }

    /**
     * Builds a 16-bit based UUID from hex text: "FEE8" gives data1 0xFEE8 and mostSigBits
     * 0x0000FEE800001000, with leastSigBits as the low half. Text that is not hex throws
     * NumberFormatException.
     */
    public UUID stringToUUID(String uuidStr) {

        long data1 = Long.valueOf(uuidStr, 16);
        long mostSigBits = (data1 << 32) | 0x00001000;
        return new UUID(mostSigBits, leastSigBits);
    }

    /**
     * 显示当前位置服务没有打开的通知，人工提示用户打开位置服务
     */
    private void showLocationEnableTips() {
        // The toast appears only on API 23 when Build.PRODUCT equals GlobalConfig.NEXUS_5.
        if (Build.VERSION.SDK_INT == 23
                && GlobalConfig.NEXUS_5.equals(Build.PRODUCT)) {
            Toast.makeText(this, R.string.location_enable_tips,
                    Toast.LENGTH_LONG).show();
        }
    }
}
