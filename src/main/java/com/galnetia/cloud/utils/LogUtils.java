/*
 * Static logging helpers that send messages to Android's Log or to standard output, each gated by
 * a static flag. ui() checks the public ui flag and adds a prefix, while the other methods check
 * the private DEBUG_MODE, which no shown code ever changes from true.
 */
package com.galnetia.cloud.utils;

import android.util.Log;

public class LogUtils {

	private static boolean DEBUG_MODE = true;

	/**
	 * Public and mutable, so any caller can switch off ui() logging at run time; it has no effect
	 * on the other methods.
	 */
	public static boolean ui = true;

	
	public static void ui(String TAG, String msg) {
		if (ui) {
			Log.i(TAG, " log msg : " + msg);

		}
	}
	/**
	 * Prints a bordered block to standard output naming the calling class, the method and the raw
	 * JSON response.
	 */
	public static void jsonLogResponse(String clazz, String clazzMethod, String jsonStr) {
		if (DEBUG_MODE) {
			System.out.println("=======================开始 返回JSON=======================================");
			System.out.println("对象===" + clazz);
			System.out.println("接口===" + clazzMethod);
			System.out.println("服务器返回JSON===" + jsonStr);
			System.out.println("=======================结束 返回JSON=======================================");
		}
	}

	/**
	 * Same bordered standard-output format, here showing the request URL and its parameters.
	 */
	public static void httpLogRequest(String requestURL, String jsonStr) {
		if (DEBUG_MODE) {
			System.out.println("***********************开始请求信息httpclient*************************************");
			System.out.println("URL地址===" + requestURL);
			System.out.println("请求参数===" + jsonStr);
			System.out.println("***********************结束 请求信息httpclient*************************************");
		}
	}
	
	public static void i(String TAG, String msg) {
		if (DEBUG_MODE) {
			Log.i(TAG, msg);
		}
	}

	public static void d(String TAG, String msg) {
		if (DEBUG_MODE) {
			Log.d(TAG, msg);
		}
	}

	public static void e(String TAG, String msg) {
		if (DEBUG_MODE) {
			Log.e(TAG, msg);
		}
	}

}
