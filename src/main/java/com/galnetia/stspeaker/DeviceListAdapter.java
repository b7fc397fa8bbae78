/*
 * Supplies an AdapterView with rows of Bluetooth devices, each showing a display name and an icon.
 * setData copies the caller's list into an internal one and triggers a redraw. getView picks each
 * row's name in this order: a name saved for that MAC in the Bluetooth2DeviceSqlite table, then a
 * mapping in GalnetiaDeviceNameConfig keyed by the advertised name, then the advertised name
 * itself. The device type then decides the icon, and for low-energy devices the advertised service
 * UUIDs also replace the name.
 */
package com.galnetia.stspeaker;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.pulsea66.remoting.transport.module.ble.uuid.GattUtils;
import com.galnetia.stspeaker.util.BleDeviceScanRecordUtils;

import java.util.ArrayList;

/**
 * Adapter for listing Bluetooth devices.
 */
public class DeviceListAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context mContext;

    /**
     * Owned by the adapter; setData replaces its contents rather than the reference, so the list
     * that getData returns stays the live backing list.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    private String currentDeviceMacAddress;

    public DeviceListAdapter(Context context) {
        // Get  the Layout Service
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setCurrentDeviceMacAddress(String address) {
        this.currentDeviceMacAddress = address;
    }

    /**
     * Returns the backing list itself, not a copy; changes made through it reach the screen only
     * after notifyDataSetChanged.
     */
    public ArrayList<BluetoothDevice> getData() {
        return devices;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setData(ArrayList<BluetoothDevice> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return this.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different device after setData reorders the
        // list.
        return position;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Reuses a recycled row when one is given, caching its two views in a ViewHolder tag so
        // findViewById is not repeated on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.devicelist_item, null);
            holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BluetoothDevice device = getItem(position);
        if (device != null) {

            // Queries the database every time a row is bound, keyed by the device MAC.
            Bluetooth2Device bluetooth2Device = Bluetooth2DeviceSqlite.getSingleton(mContext).findDevice(device.getAddress());

            if (bluetooth2Device != null) {

                holder.deviceName.setText(bluetooth2Device.getDeviceName());
            } else {

                if (GalnetiaDeviceNameConfig.getInstance().getConfig().containsKey(device.getName())) {
                    holder.deviceName.setText((CharSequence) GalnetiaDeviceNameConfig.getInstance().getConfig().get(device.getName()));
                } else {
                    holder.deviceName.setText(device.getName());
                }
            }

            // For LE and dual devices every branch below overwrites the name chosen above: three
            // known service UUIDs map to fixed names and icons, and any other device gets its
            // advertised name with the Pulse Solo icon.
            switch (device.getType()) {
                case BluetoothDevice.DEVICE_TYPE_LE:
                case BluetoothDevice.DEVICE_TYPE_DUAL:
                    ArrayList<String> uuids = BleDeviceScanRecordUtils.getInstance().getBleDeviceScanRecord(device.getAddress());
                    if (uuids.contains(GattUtils.A66_SERVICE_ID.toString())) {
                        holder.deviceName.setText("Pulse Solo");
                        holder.deviceIcon.setImageResource(R.mipmap.icon_pulsesolo);
                    } else if (uuids.contains(GattUtils.SOLO2_SERVICE_ID.toString())) {
                        holder.deviceName.setText("Pulse Solo");
                        holder.deviceIcon.setImageResource(R.mipmap.icon_pulsesolo);
                    } else if (uuids.contains(GattUtils.RGB_SERVICE_ID.toString())) {
                        holder.deviceName.setText(mContext.getString(R.string.rgb_name));
                        holder.deviceIcon.setImageResource(R.mipmap.icon_rgb);
                    } else {
                        holder.deviceName.setText(device.getName());
                        holder.deviceIcon.setImageResource(R.mipmap.icon_pulsesolo);
                    }
                    break;
                // Classic devices keep the name chosen above; only the icon is picked, by an
                // exact, case-sensitive match on the advertised name.
                case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                    if ("Pulse Link C01-BR30".equals(device.getName()) || "Pulse Link".equals(device.getName())) {
                        holder.deviceIcon.setImageResource(R.mipmap.icon_link);
                    } else if ("Galnetia Wave".equals(device.getName())) {
                        holder.deviceIcon.setImageResource(R.mipmap.icon_wave);
                    } else if ("Pulse2".equals(device.getName())) {
                        holder.deviceIcon.setImageResource(R.mipmap.icon_pulse2);
                    } else {
                        holder.deviceIcon.setImageResource(R.mipmap.icon_pulse);
                    }

                    break;
            }

        }
        // A device of unknown type matches neither case and leaves the icon untouched, so a
        // recycled row keeps the icon of whatever device it held before.
        return convertView;
    }

    static class ViewHolder {
        public TextView deviceName;
        public ImageView deviceIcon;
    }
}
