/*
 * Creates the action table in its own database file when the file is first opened; the schema
 * stays at version 1.
 */
package com.galnetia.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The counted user actions waiting for upload (table action, see ActionDao).
 */
public class ActionDBOpenHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "action.db";
	private static final int VERSION = 1;

	public ActionDBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because of "if not exists" the statement does nothing when the table is already there.
		db.execSQL("create table if not exists action(_id integer primary key autoincrement, "
				+ "user varchar, action_id varchar, msg varchar, time integer, device_mac varchar)");
	}

	/**
	 * Empty, so raising VERSION would call this and leave the table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
