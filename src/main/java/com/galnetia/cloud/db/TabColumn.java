/*
 * Holds SQLite table and column names grouped into nested interfaces, one per feature; an
 * implementing class, as Solo2VersionDao does with OtaVersionInfo, uses them unqualified.
 */
package com.galnetia.cloud.db;

public class TabColumn {
	/** 添加设备列表 */
	public interface AddDeviceInfo {
		String DEVICE_TABLENAME = "device";
		String MASTERCC_TABLENAME = "mastercc";
		String MASTER_CONNECT_CODE = "master_connect_code";
		String MASTER_MAC_ADD = "m_add";
		String ADDRESS = "address";
		String STATE = "state";
	}

	/** 修改node名称和master名称 */
	public interface ChangeDeviceNameInfo {
		String MASETERNAME_TABLENAME = "masterName";
		String NODENAME_TABLENAME = "nodeName";
		String MASTER_NAME = "master_name";
		String MASTER_MAC_ADD = "mac_add";
		String NODE_ID = "node_id";
		String NODE_NAME = "node_name";
	}
	
	public interface OtaVersionInfo{
		/**
		 * Solo2VersionDao reads and writes this table and also spells versionNum's value, version,
		 * literally in its query.
		 */
		String tabName = "otaVersionInfo";
		String versionNum = "version";
		String md5 = "md5";
		String releaseNote = "releaseNote";
		String fileSize = "fileSize";
		String downloadUrl = "downloadUrl";
		String localPath = "localPath";
		String forceLevel = "forceLevel";
	}

}
