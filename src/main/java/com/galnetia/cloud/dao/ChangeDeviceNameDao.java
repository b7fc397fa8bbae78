/*
 * Keeps one name row per master MAC address in the masterName table of a database handle supplied
 * by the caller.
 */
package com.galnetia.cloud.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnetia.cloud.db.TabColumn;

public class ChangeDeviceNameDao implements TabColumn.ChangeDeviceNameInfo {

	private SQLiteDatabase db;
	private String TAG = this.getClass().getName();
	public static String masterDefaultName = "Master";
	public static String slaveDefaultName = "Satellite";

	public ChangeDeviceNameDao(SQLiteDatabase db) {
		this.db = db;

	}

	/**
	 * Returns nothing: when the database is open and masterName has no row for mac_add, it inserts
	 * one named masterDefaultName; otherwise it leaves the table as is.
	 */
	public void getMasterName(String mac_add) {
		if (!findByMasterAdd(mac_add)) {
			if (db.isOpen()) {
				db.execSQL(
						"insert into masterName (master_name,mac_add) values(?,?)",
						new Object[] { masterDefaultName, mac_add });
			} 
		}
	}

	private boolean findByMasterAdd(String mac_add) {
		String add = null;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from masterName where mac_add = ?",
					new String[] { mac_add });
			if (cursor.moveToFirst()) {
				add = cursor.getString(cursor.getColumnIndex("mac_add"));
			}
			cursor.close();
			if (add != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
