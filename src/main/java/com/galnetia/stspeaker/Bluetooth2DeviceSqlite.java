/*
 * Keeps saved Bluetooth devices in a one-table SQLite database, looked up by MAC address.
 * getSingleton lazily creates one process-wide helper, onCreate builds the table the first time
 * the database is opened, and the save, delete, update and find methods run parameterized SQL
 * against it.
 */
package com.galnetia.stspeaker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Bluetooth2DeviceSqlite extends SQLiteOpenHelper {
    private static final String DBNAME = "bluttooth2device.db";
    private static final int VERSION = 1;
    private static final String SQLSTRING = "create table if not exists bluttooth2device(type integer,macAddress varchar,deviceName varchar)";
    /**
     * Set only by getSingleton; the instance methods below reach the database through this field
     * rather than through this, so getSingleton must have run before any of them.
     */
    private static Bluetooth2DeviceSqlite singleton;

    public Bluetooth2DeviceSqlite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQLSTRING);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates the helper on the first call and returns that same instance afterwards, so context
     * arguments on later calls are ignored.
     */
    public static Bluetooth2DeviceSqlite getSingleton(Context context) {
        if (singleton == null) {
            singleton = new Bluetooth2DeviceSqlite(context, DBNAME, null, VERSION);
        }
        return singleton;
    }

    public void saveDevice(Bluetooth2Device newDevice) {
        SQLiteDatabase sqLiteDatabase = singleton.getWritableDatabase();
        // Stores the fixed value 17 as type; the table has no unique constraint, so saving one MAC
        // twice leaves two rows.
        sqLiteDatabase.execSQL("insert into bluttooth2device(type,macAddress,deviceName) values(?,?,?)",
                new Object[] { Integer.valueOf(17), newDevice.getMacAddress(), newDevice.getDeviceName() });
    }

    public void deleteDevice(String macAddress) {
        SQLiteDatabase sqLiteDatabase = singleton.getWritableDatabase();
        sqLiteDatabase.execSQL("delete from bluttooth2device where macAddress=?", new Object[] { macAddress });
    }

    public void update(Bluetooth2Device newDevice) {
        SQLiteDatabase sqLiteDatabase = singleton.getWritableDatabase();
        // The device's own MAC is also the WHERE key, so this only renames a row already stored
        // under that address; with no such row nothing changes.
        sqLiteDatabase.execSQL("update bluttooth2device set type=?,macAddress=?,deviceName=? where macAddress=?",
                new Object[] { Integer.valueOf(17), newDevice.getMacAddress(), newDevice.getDeviceName(), newDevice.getMacAddress() });
    }

    public Bluetooth2Device findDevice(String macAddress) {
        SQLiteDatabase sqLiteDatabase = singleton.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from bluttooth2device where macAddress=?", new String[] { macAddress });

        Bluetooth2Device device = null;
        // Null comes back when no row matches; with duplicate rows only the first one is used.
        if (cursor.moveToFirst()) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String macAddr = cursor.getString(cursor.getColumnIndex("macAddress"));
            String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
            device = new Bluetooth2Device(macAddr, deviceName);
        }
        cursor.close();
        return device;
    }
}
