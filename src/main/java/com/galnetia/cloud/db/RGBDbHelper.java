package com.galnetia.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The RGB lamps' firmware info (otaVersionInfo), kept apart from the other lamps' in its own file.
 */
public class RGBDbHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "rgb.db";
	private static final int VERSION = 1;

	public RGBDbHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DbHelper.createOtaVersionTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
