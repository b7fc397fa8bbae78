package com.galnetia.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The main database of DaoManager: satellites per master (device), master connect codes
 * (mastercc), master names (masterName) and the A66 firmware info (otaVersionInfo).
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "stspeaker.db";
	private static final int VERSION = 1;

	public DbHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists device(_id integer primary key autoincrement, "
				+ "address varchar, m_add varchar, state integer)");
		db.execSQL("create table if not exists mastercc(_id integer primary key autoincrement, "
				+ "m_add varchar, master_connect_code integer)");
		db.execSQL("create table if not exists masterName(_id integer primary key autoincrement, "
				+ "master_name varchar, mac_add varchar)");
		createOtaVersionTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * The firmware table; Solo2DbHelper and RGBDbHelper make the same one in their own files.
	 */
	static void createOtaVersionTable(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + TabColumn.OtaVersionInfo.tabName
				+ "(_id integer primary key autoincrement, "
				+ TabColumn.OtaVersionInfo.versionNum + " varchar, "
				+ TabColumn.OtaVersionInfo.md5 + " varchar, "
				+ TabColumn.OtaVersionInfo.releaseNote + " varchar, "
				+ TabColumn.OtaVersionInfo.fileSize + " double, "
				+ TabColumn.OtaVersionInfo.downloadUrl + " varchar, "
				+ TabColumn.OtaVersionInfo.localPath + " varchar, "
				+ TabColumn.OtaVersionInfo.forceLevel + " integer)");
	}
}
