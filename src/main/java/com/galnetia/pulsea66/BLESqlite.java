/*
 * SQLite store for saved devices, kept in a single device table of type, MAC address and name. A
 * lazily created static helper opens devices.db. The instance methods read and write through that
 * static singleton rather than through this, so getSingleton() must have been called first. The
 * table has no key constraint, so saving the same MAC twice stores two rows.
 */
package com.galnetia.pulsea66;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BLESqlite extends SQLiteOpenHelper {

    private static final String SQLSTRING = "create table if not exists device(type integer,macAddress varchar,deviceName varchar)";
    private static final int VERSION = 1;
    private static final String DBNAME = "devices.db";
    private static BLESqlite singleton;
    private BLESqlite(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQLSTRING);

    }

    /**
     * Empty, so raising VERSION leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }

    /**
     * Not synchronized; only the first caller's context builds the helper, and contexts passed
     * later are ignored.
     */
    public static BLESqlite getSingleton(Context context) {
        if (singleton == null) {
            singleton = new BLESqlite(context, DBNAME, null, VERSION);
        }
        return singleton;

    }

    public void saveDevice(BLEDevice device) {
        SQLiteDatabase db = singleton.getWritableDatabase();
        db.execSQL(
                "insert into device(type,macAddress,deviceName) values(?,?,?)",
                new Object[] { device.getType(), device.getMacAddress(),
                        device.getDeviceName() });
    }

    public void deleteDevice(String macAddress) {
        SQLiteDatabase db = singleton.getWritableDatabase();
        db.execSQL("delete from device where macAddress=?",
                new Object[] { macAddress });
    }

    /**
     * Matches on the device's current MAC, so it cannot change a stored MAC; every row with that
     * MAC is overwritten.
     */
    public void update(BLEDevice device) {
        SQLiteDatabase db = singleton.getWritableDatabase();
        db.execSQL(
                "update device set type=?,macAddress=?,deviceName=? where macAddress=?",
                new Object[] { device.getType(), device.getMacAddress(),
                        device.getDeviceName(), device.getMacAddress() });
    }

    public BLEDevice findDevice(String macStr) {
        SQLiteDatabase db = singleton.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from device where macAddress=?",
                new String[] { macStr });
        BLEDevice device = null;
        // Only the first matching row is read; when nothing matches, null is returned.
        if (cursor.moveToFirst()) {

            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String macAddress = cursor.getString(cursor
                    .getColumnIndex("macAddress"));
            String deviceName = cursor.getString(cursor
                    .getColumnIndex("deviceName"));
            device = new BLEDevice(type, macAddress, deviceName);

        }
        cursor.close();
        return device;


    }

}
