/*
 * Stores action records (user, action id, message, time, device address) in the action table of
 * the database opened by ActionDBOpenHelper and reads them back as ActionInfoBean objects. Each
 * method gets the database from the helper and closes it before returning, so no handle is kept
 * between calls.
 */
package com.galnetia.cloud.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnetia.cloud.bean.ActionInfoBean;
import com.galnetia.cloud.db.ActionDBOpenHelper;

import java.util.ArrayList;

public class ActionDao {

	private ActionDBOpenHelper helper;

	public ActionDao(Context context) {
		helper = new ActionDBOpenHelper(context);
	}

	public void add(String user, String action_id, String msg, long time,
			String device_mac) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
			db.execSQL(
					"insert into action (user,action_id,msg,time,device_mac) values(?,?,?,?,?)",
					new Object[] { user, action_id, msg, time, device_mac });
			db.close();
		}
	}

	/**
	 * All rows go through one open handle; an empty list opens and closes the database with no
	 * insert. No transaction wraps the loop, so rows inserted before a failing insert stay in the
	 * table.
	 */
	public void addAll(ArrayList<ActionInfoBean> beans) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if(db.isOpen()){
			for (ActionInfoBean bean : beans) {
				db.execSQL(
						"insert into action (user,action_id,msg,time,device_mac) values(?,?,?,?,?)",
						new Object[] { bean.getUser(), bean.getAction_id(),
								bean.getRequestMsg(), bean.getTime(),
								bean.getDevice_mac() });
			}
			db.close();
		}
	}

	/**
	 * Returns an empty list, never null, when the table is empty or the database is not open;
	 * columns are read by position in the select order.
	 */
	public ArrayList<ActionInfoBean> findAll() {
		ArrayList<ActionInfoBean> actionInfos = new ArrayList<ActionInfoBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db.isOpen()){
			String user;
			String action_id;
			String msg;
			long time;
			String device_mac;
			ActionInfoBean bean;
			
			Cursor cursor = db
					.rawQuery(
							"select user,action_id,msg,time,device_mac from action", null);
			while (cursor.moveToNext()) {
				user = cursor.getString(0);
				action_id = cursor.getString(1);
				msg = cursor.getString(2);
				time = cursor.getLong(3);
				device_mac = cursor.getString(4);
				
				bean = new ActionInfoBean();
				bean.setAction_id(action_id);
				bean.setUser(user);
				bean.setRequestMsg(msg);
				bean.setTime(time);
				bean.setDevice_mac(device_mac);
				
				actionInfos.add(bean);
			}
			cursor.close();
			db.close();
		}
		
		return actionInfos;
	}

	public void deleteDatabase() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from action");
		db.close();
	}
}
