/*
 * Persists firmware records as FirmwareInfoBean rows in an otaVersionInfo table of whatever handle
 * it receives. DaoManager gives it the RGB database, so its rows stay apart from OtaVersionDao's
 * even though the table name and logic match.
 */
package com.galnetia.cloud.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnetia.cloud.bean.FirmwareInfoBean;
import com.galnetia.cloud.db.TabColumn;
import com.galnetia.cloud.utils.Utils;

public class RGBVersionDao implements TabColumn.OtaVersionInfo {

	private SQLiteDatabase mDb;

	public RGBVersionDao(SQLiteDatabase db) {
		this.mDb = db;
	}

	/**
	 * New version strings are appended; for one already stored, Utils.compareVersion(incoming,
	 * stored) must return true, and then the whole table is emptied before the single row is
	 * inserted.
	 */
	public void insert(FirmwareInfoBean fmBea) {
		FirmwareInfoBean oldBean = getFirmwareBeanByVersionNum(fmBea
				.getRemoteVersionNumber());
		if (oldBean == null) {
			mDb.insert("otaVersionInfo", null, getContentValues(fmBea));
		} else {
			boolean isNewVersion = Utils.compareVersion(
					fmBea.getRemoteVersionNumber(),
					oldBean.getRemoteVersionNumber());
			if (isNewVersion) {
				deleteAllData();
				mDb.insert("otaVersionInfo", null, getContentValues(fmBea));
			}
		}
	}

	private void deleteAllData() {
		String sql = "DELETE FROM otaVersionInfo";
		mDb.execSQL(sql);
	}

	public FirmwareInfoBean getFirmwareBean() {
		return getFirmwareBeanByVersionNum(null);
	}

	/**
	 * A version with no row leaves the table unchanged.
	 */
	public void updateLocalPath(String versionNum, String filePath) {
		ContentValues cv = new ContentValues();
		cv.put("localPath", filePath);
		mDb.update("otaVersionInfo", cv, "version = ?",
				new String[] { versionNum });
	}

	// 如果版本号为空，则默认查询最新数据
	public FirmwareInfoBean getFirmwareBeanByVersionNum(String num) {
		String sql = "select * from otaVersionInfo";
		String[] arg = null;
		if (num != null) {
			sql = sql + " where version = ?";
			arg = new String[] { num };
		}
		Cursor cursor = mDb.rawQuery(sql, arg);
		FirmwareInfoBean bean = null;
		if (cursor != null) {
			// The loop leaves bean pointing at the final row of the cursor, so without a version
			// filter the result depends on SQLite's row order; null if nothing matches.
			while (cursor.moveToNext()) {
				bean = loadFirmwareFromCursor(cursor);
			}
			cursor.close();
		}
		return bean;
	}

	/**
	 * Reads every column by name, so the table's column order does not matter; localVersion is
	 * never filled from a row.
	 */
	private FirmwareInfoBean loadFirmwareFromCursor(Cursor c) {
		FirmwareInfoBean bean = new FirmwareInfoBean();
		bean.setRemoteVersionNumber(c.getString(c
				.getColumnIndex("version")));
		bean.setMdValue(c.getString(c.getColumnIndex("md5")));
		bean.setLocalPath(c.getString(c
				.getColumnIndex("localPath")));
		bean.setReleaseNote(c.getString(c
				.getColumnIndex("releaseNote")));
		bean.setForceUpdateLevel(c.getInt(c
				.getColumnIndex("forceLevel")));
		bean.setFileSize(c.getDouble(c
				.getColumnIndex("fileSize")));
		bean.setDownloadUrl(c.getString(c
				.getColumnIndex("downloadUrl")));
		return bean;
	}

	private ContentValues getContentValues(FirmwareInfoBean bean) {
		ContentValues values = new ContentValues();
		values.put("version", bean.getRemoteVersionNumber());
		values.put("md5", bean.getMdValue());
		values.put("releaseNote", bean.getReleaseNote());
		values.put("fileSize", bean.getFileSize());
		values.put("localPath", bean.getLocalPath());
		values.put("forceLevel", bean.getForceUpdateLevel());
		values.put("downloadUrl", bean.getDownloadUrl());
		return values;
	}
}
