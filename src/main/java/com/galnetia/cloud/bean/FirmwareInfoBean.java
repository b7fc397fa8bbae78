/*
 * Describes one firmware image: remote version, mdValue string, size, download URL, release note
 * and force-update level, plus a local version and the path where the file was saved. The version
 * DAOs map every field except localVersion to a table column.
 */
package com.galnetia.cloud.bean;

public class FirmwareInfoBean extends BaseParamBean {

	private int forceUpdateLevel;
	private String remoteVersionNumber;
	/**
	 * No DAO reads or writes this field, so it lives only in the bean and is lost when a record is
	 * reloaded from the table.
	 */
	private String localVersion;
	private double fileSize;
	private String mdValue;
	private String downloadUrl;
	private String releaseNote;
	
	/**
	 * Persisted in the localPath column; the DAOs can change it later through updateLocalPath,
	 * keyed by version.
	 */
	private String localPath;
	
	public int getForceUpdateLevel() {
		return forceUpdateLevel;
	}

	public void setForceUpdateLevel(int forceUpdateLevel) {
		this.forceUpdateLevel = forceUpdateLevel;
	}

	public String getLocalVersion() {
		return localVersion;
	}

	public void setLocalVersion(String localVersion) {
		this.localVersion = localVersion;
	}

	public String getRemoteVersionNumber() {
		return remoteVersionNumber;
	}

	public void setRemoteVersionNumber(String remoteVersionNumber) {
		this.remoteVersionNumber = remoteVersionNumber;
	}

	public double getFileSize() {
		return fileSize;
	}

	public void setFileSize(double fileSize) {
		this.fileSize = fileSize;
	}

	public String getMdValue() {
		return mdValue;
	}

	public void setMdValue(String mdValue) {
		this.mdValue = mdValue;
	}

	public String getReleaseNote() {
		return releaseNote;
	}

	public void setReleaseNote(String releaseNote) {
		this.releaseNote = releaseNote;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

}
