/*
 * String helpers: a blank check that also treats the literal text null as empty, a
 * case-insensitive check that all arguments are equal, and a byte-count formatter that picks B,
 * KB, MB or GB with fewer decimals as the number grows.
 */
package com.galnetia.cloud.utils;

import java.text.DecimalFormat;

/**
 * 字符串工具类
 * 
 */
public class StringUtils {

	/**
	 * 判空处理
	 * 
	 * @param args
	 *            参数
	 * @return
	 */
	public static boolean isEmpty(String args) {
		// Trims before comparing, so whitespace-only input counts as empty, and "NULL" or " null "
		// match case-insensitively.
		return null == args || "".equalsIgnoreCase(args.trim()) || "null".equalsIgnoreCase(args.trim());
	}

	/**
	 * 判断所有参数是否一致
	 * 
	 * @param agrs
	 *            参数 : 可以为多个
	 * @return
	 */
	public static boolean isEquals(String... agrs) {
		// Holds the first argument, and each later one is compared to it ignoring case. ("a", "A")
		// returns true, but ("a", "", "a") returns false because any empty argument fails. With no
		// arguments the loop is skipped and true is returned.
		String text = null;
		for (int i = 0; i < agrs.length; i++) {
			String str = agrs[i];
			if (isEmpty(str)) {
				return false;
			}
			if (null != text) {
				if (!str.equalsIgnoreCase(text)) {
					return false;
				}
			} else {
				text = str;
			}
		}
		return true;
	}

	public static String formatFileSize(long len) {
		return formatFileSize(len, false);
	}

	// 转换文件大小格式
	public static String formatFileSize(long len, boolean formatZero) {
		DecimalFormat formatKeepTwoZero = new DecimalFormat("#.00");
		DecimalFormat formatKeepOneZero = new DecimalFormat("#.0");
		String fileSizeString = "";
		if (len < 1024) {
			fileSizeString = String.valueOf(len + "B");
		}
		else if (len < 10240) {
			// Integer division truncates before the float division: 1536 gives 153600/1024 = 150,
			// then 1.5KB.
			fileSizeString = String.valueOf((len * 100) / 1024 / 100.0f) + "KB";
		}
		else if (len < 102400) {
			fileSizeString = String.valueOf((len * 10) / 1024 / 10.0f) + "KB";
		}
		else if (len < 1024 * 1024) {
			fileSizeString = String.valueOf(len / 1024) + "KB";
		}
		else if (len < 1024 * 1024 * 10) {
			// With formatZero, DecimalFormat pads to two decimals, so 1048576 prints 1.00MB rather
			// than 1.0MB.
			if (formatZero) {
				fileSizeString = formatKeepTwoZero.format(((len * 100) / 1024 / 1024) / 100.0f) + "MB";
			} else {
				fileSizeString = String.valueOf(((len * 100) / 1024 / 1024) / 100.0f) + "MB";
			}
		}
		else if (len < 1024 * 1024 * 100) {
			if (formatZero) {
				fileSizeString = formatKeepOneZero.format(((len * 10) / 1024 / 1024) / 10.0f) + "MB";
			} else {
				fileSizeString = String.valueOf(((len * 10) / 1024 / 1024) / 10.0f) + "MB";
			}

		}
		else if (len < 1024 * 1024 * 1024) {
			fileSizeString = String.valueOf(len / 1024 / 1024) + "MB";
		}
		else {
			// The multiplication is done in long, so 1.5 GiB (1610612736) gives 150 after the
			// divisions and prints 1.5GB.
			fileSizeString = String.valueOf(((len * 100) / 1024 / 1024 / 1024) / 100.0f) + "GB";
		}
		return fileSizeString;
	}
}
