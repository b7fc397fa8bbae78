/*
 * Stores firmware update records in the otaVersionInfo SQLite table through a database handle the
 * caller supplies and keeps open. The column names come from the OtaVersionInfo interface this
 * class implements, and loadFirmwareFromCursor and getContentValues map bean fields to and from
 * those columns. insert, getFirmwareBean and getFirmwareBeanByVersionNum all go through one query
 * path, and updateLocalPath writes a download path onto rows of a given version.
 */
package com.galnetia.cloud.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnetia.cloud.bean.FirmwareInfoBean;
import com.galnetia.cloud.db.TabColumn.OtaVersionInfo;
import com.galnetia.cloud.utils.Utils;

public class Solo2VersionDao implements OtaVersionInfo{
	private SQLiteDatabase mDb;

	public Solo2VersionDao(SQLiteDatabase dataBase) {
		super();
		this.mDb = dataBase;
	}
	
	public void insert(FirmwareInfoBean fmBea){
		// Finds a row whose version column equals the new bean's version; null means there is
		// none.
		FirmwareInfoBean  oldBean = getFirmwareBeanByVersionNum(fmBea.getRemoteVersionNumber());
		if (oldBean == null) {
			//没有记录则无需比较直接插入
			mDb.insert(tabName, null, getContentValues(fmBea));
		}
		else{
			//判断是否为新版本
			boolean b = Utils.compareVersion(fmBea.getRemoteVersionNumber(), oldBean.getRemoteVersionNumber());
			// Utils.compareVersion decides whether to replace; when it returns false nothing is
			// written.
			if (b) {
				// Clearing every row first leaves the table holding only the new record after a
				// replace.
				deleteAllData();
				mDb.insert(tabName, null, getContentValues(fmBea));
			}
		}
	}
	
	private void deleteAllData(){
		String sql = "DELETE FROM "+tabName;
		mDb.execSQL(sql);
	}
	
	/*获取数据库中保存的固件信息*/
	public FirmwareInfoBean getFirmwareBean(){
		// A null version drops the where clause, so this reads the whole table and returns its
		// last row, or null when the table is empty.
		return getFirmwareBeanByVersionNum(null);
	}
	
	/**更新本地固件路径*/
	public void updateLocalPath(String versionNum, String filePath){
		ContentValues cv = new ContentValues();
		cv.put(OtaVersionInfo.localPath, filePath);
		String sql = OtaVersionInfo.versionNum + " = ?";
		// Changes every row with that version; when none match, nothing is changed.
		mDb.update(tabName, cv, sql, new String[]{versionNum});
	}
	
	/*根据版本号查询一条固件记录，返回为null则没有查询到*/
	public FirmwareInfoBean getFirmwareBeanByVersionNum(String num){
		String sql = "select * from "+tabName;
		String[] arg = null;
		if (num!=null) {
			// The literal column name must stay equal to OtaVersionInfo.versionNum.
			sql = sql + " where version = ?";
			arg = new String[]{num};
		}
		Cursor cursor  = mDb.rawQuery(sql, arg);
		FirmwareInfoBean bean = null;
		if (cursor!=null) {
			// Each row overwrites bean, so with several matches only the last one read is
			// returned.
			while (cursor.moveToNext()) {
				bean=loadFirmwareFromCursor(cursor);
			}
			cursor.close();
		}
		return bean;
	}
	
	/** Solo2 */
	private FirmwareInfoBean loadFirmwareFromCursor(Cursor c){
		FirmwareInfoBean bean = new FirmwareInfoBean();
		bean.setRemoteVersionNumber(c.getString(c.getColumnIndex(OtaVersionInfo.versionNum)));
		bean.setMdValue(c.getString(c.getColumnIndex(OtaVersionInfo.md5)));
		bean.setLocalPath(c.getString(c.getColumnIndex(OtaVersionInfo.localPath)));
		bean.setReleaseNote(c.getString(c.getColumnIndex(OtaVersionInfo.releaseNote)));
		// forceLevel is read as an int and fileSize as a double, matching the types
		// getContentValues writes.
		bean.setForceUpdateLevel(c.getInt(c.getColumnIndex(OtaVersionInfo.forceLevel)));
		bean.setFileSize(c.getDouble(c.getColumnIndex(OtaVersionInfo.fileSize)));
		bean.setDownloadUrl(c.getString(c.getColumnIndex(OtaVersionInfo.downloadUrl)));
		return bean;
	}
	
	private ContentValues getContentValues(FirmwareInfoBean bean){
		ContentValues values = new ContentValues();
		values.put(OtaVersionInfo.versionNum, bean.getRemoteVersionNumber());
		values.put(OtaVersionInfo.md5, bean.getMdValue());
		values.put(OtaVersionInfo.releaseNote, bean.getReleaseNote());
		values.put(OtaVersionInfo.fileSize,bean.getFileSize());
		values.put(OtaVersionInfo.localPath,bean.getLocalPath());
		values.put(OtaVersionInfo.forceLevel,bean.getForceUpdateLevel());
		values.put(OtaVersionInfo.downloadUrl,bean.getDownloadUrl());
		return values;
	}
	
	
}
