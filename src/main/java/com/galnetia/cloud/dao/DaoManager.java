/*
 * One shared instance, created at class load, lazily opens and caches a writable handle for each
 * of three databases. Every get*Dao call wraps the cached handle in a new DAO, and the helpers are
 * built from the context stored by init.
 */
package com.galnetia.cloud.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galnetia.cloud.db.DbHelper;
import com.galnetia.cloud.db.RGBDbHelper;
import com.galnetia.cloud.db.Solo2DbHelper;

public class DaoManager {
	private Context mContext;
	private SQLiteDatabase mDb;
	private SQLiteDatabase solo2Db;
	private SQLiteDatabase rgbDb;

	/**
	 * Synchronized so concurrent first calls open the database only once; later calls return the
	 * same handle.
	 */
	public synchronized SQLiteDatabase getDB() {
		if (mDb == null) {
			mDb = new DbHelper(mContext).getWritableDatabase();
		}
		return mDb;
	}
	
	public synchronized SQLiteDatabase getSolo2Db() {
		if (solo2Db == null) {
			solo2Db = new Solo2DbHelper(mContext).getWritableDatabase();
		}
		return solo2Db;
	}
	public synchronized SQLiteDatabase getRGBDB() {
		if (rgbDb == null) {
			rgbDb = new RGBDbHelper(mContext).getWritableDatabase();
		}
		return rgbDb;
	}

	private static DaoManager daoManager = new DaoManager();

	public static synchronized DaoManager getInstance() {
		return daoManager;
	}
	
	public OtaVersionDao getOtaVersionDao() {
		return new OtaVersionDao(getDB());
	}
	
	public Solo2VersionDao getSolo2VersionDao(){
		return new Solo2VersionDao(getSolo2Db());
	}
	
	public RGBVersionDao getRGBVersionDao(){
		return new RGBVersionDao(getRGBDB());
	}

	/**
	 * Passes the stored context so the DAO can broadcast; if init was never called that context is
	 * null and AddDeviceDao skips the broadcast.
	 */
	public AddDeviceDao getAddDeviceDao() {
		return new AddDeviceDao(mContext, getDB());
	}

	public ChangeDeviceNameDao getChangeDeviceNameDao() {
		return new ChangeDeviceNameDao(getDB());
	}
	
	/**
	 * Closes only the main database; the cached handle is dropped, so getDB() reopens it
	 * afterwards.
	 */
	public synchronized void close(){
		getDB().close();
		mDb = null;
	}

	public void init(Context context) {
		this.mContext = context;
	}

}
