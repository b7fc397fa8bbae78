package com.galnetia.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Solo2 lamps' firmware info (otaVersionInfo), kept apart from the other lamps' in its own file.
 */
public class Solo2DbHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "solo2.db";
	private static final int VERSION = 1;

	public Solo2DbHelper(Context context) {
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
