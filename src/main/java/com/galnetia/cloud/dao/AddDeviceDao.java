/*
 * Keeps per-device connection state in the device table and one connect code per master address in
 * mastercc, on a handle it is given and never closes; state changes are also broadcast as an
 * Intent carrying a state extra.
 */
package com.galnetia.cloud.dao;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnetia.cloud.db.TabColumn;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceDao implements TabColumn.AddDeviceInfo {

	public static String deviceState = "com.galnetia.stspeaker.state";
	private SQLiteDatabase db;
	private String TAG = this.getClass().getName();
	
	Context mContext;

	public AddDeviceDao(Context context, SQLiteDatabase db) {
		mContext = context;
		this.db = db;

	}

	/**
	 * The address is upper-cased here and in the update and delete methods, so lookups match
	 * whatever case the caller used.
	 */
	public void addDeviceState(String address, String m_add, int state) {
		if (db.isOpen()) {
			db.execSQL("insert into device (address,m_add,state) values(?,?,?)",
					new Object[] { address.toUpperCase(), m_add, state });
		}

	}

	/**
	 * Inserts only when findByMasterAdd finds no row, so a repeat call keeps the first code;
	 * updateMasterCode changes it.
	 */
	public void addMasterCode(String m_add, Long code) {
		if (!findByMasterAdd(m_add)) {
			if (db.isOpen()) {
				db.execSQL("insert into mastercc (m_add,master_connect_code) values(?,?)",
						new Object[] { m_add, code });
			} 
		}
	}

	/**
	 * The broadcast goes out before the address is parsed, so a non-hex address still sends it and
	 * then Long.parseLong throws NumberFormatException.
	 */
	public void updateDeviceState(int state, String address) {
		if (mContext != null) {
			Intent intent = new Intent(deviceState);
			intent.putExtra("state", state);
			mContext.sendBroadcast(intent);
		}

		// normalise the hex address to eight upper-case digits
		String value = String.format("%1$#010X", Long.parseLong(address, 16));
		// Example: address "1a2b" parses to 6699, formats as "0X00001A2B", and the text after the
		// X, "00001A2B", is the key matched by the update.
		String addressPart = value.substring(value.indexOf("X") + 1,
				value.length());
		if (db.isOpen()) {
			db.execSQL("update device set state = ?  where address = ?",
					new Object[] { state, addressPart.toUpperCase() });
		} 
	}

	public void updateMasterCode(Long code, String m_add) {
		if (db.isOpen()) {
			db.execSQL(
					"update mastercc set master_connect_code = ? where m_add = ?",
					new Object[] { code, m_add.toUpperCase() });
		} 
	}

	public void deleteStateOverDeviceAddress(String address) {

		db.execSQL("delete from device where address = ? ",
				new Object[] { address.toUpperCase()});
	}

	public Boolean findByMasterAdd(String m_add) {
		String add = null;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from mastercc where m_add = ?",
					new String[] { m_add });
			if (cursor != null && cursor.moveToFirst()) {
				add = cursor.getString(cursor.getColumnIndex("m_add"));
			}
			if (cursor != null) {
				cursor.close();
			}
			if (add != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns 0 when the database is closed or m_add has no row; otherwise returns the
	 * master_connect_code of the first matching row.
	 */
	public Long findMastcc(String m_add) {
		Long code = (long) 0;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from mastercc where m_add = ?",
					new String[] { m_add });
			if (cursor != null && cursor.moveToFirst()) {
				code = cursor
						.getLong(cursor.getColumnIndex("master_connect_code"));
			}
			if (cursor != null) {
				cursor.close();
			}
		} 
		return code;
	}

	/**
	 * A nonzero state gives "XD:" plus the address and state 0 gives "AD:", e.g. state 2 for
	 * 00001A2B yields "XD:00001A2B".
	 */
	public List<String> findAllDevice(String m_add) {
		List<String> add = new ArrayList<String>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select address,state from device where m_add = ?", new String[] { m_add });
			String address;
			int state;

			if (cursor != null) {
				while (cursor.moveToNext()) {
					address = cursor.getString(0);
					state = cursor.getInt(1);
					if (state != 0) {
						add.add("XD" + ":" + address);
					}
					else {
						add.add("AD" + ":" + address);
					}
				}
				cursor.close();
			}
		} 
		return add;
	}
}
