package com.galnetia.pulsea66.util;

import android.os.Environment;

import java.io.File;

public class DirUtil {
	/**
	 * Creates "galnetia" under the external storage root when missing. The mkdirs result is not
	 * checked, so the directory may still be absent on return.
	 */
	public static File getAppDir() {
		File appDir = new File(getSDcardPath(), "galnetia");

		if (appDir.exists() == false) {
			appDir.mkdirs();
		}

		return appDir;
	}

	public static File getOtaDir() {
		File otaDir = new File(getAppDir(), "ota");
		if (otaDir.exists() == false) {
			otaDir.mkdirs();
		}
		return otaDir;
	}

	/**
	 * The result always ends with a separator. With no storage mounted or present it is just the
	 * separator, so callers resolve paths from the filesystem root.
	 */
	private static String getSDcardPath() {
		String sdPath = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdPath = Environment.getExternalStorageDirectory().getPath();
		} else {
			File sdDir = Environment.getExternalStorageDirectory();
			if (sdDir != null && sdDir.exists()) {
				sdPath = Environment.getExternalStorageDirectory().getPath();
			}
		}

		return sdPath + File.separator;
	}

}
