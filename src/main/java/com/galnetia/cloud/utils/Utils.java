package com.galnetia.cloud.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class Utils {

	private static Typeface mTypeface;

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/** 6 to 16 visible ASCII characters, no blanks. */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");
	private static final int EMAIL_MAX_LENGTH = 50;
	private static final int NICK_NAME_MAX_LENGTH = 20;

	/**
	 * The device's ANDROID_ID, used as the uuid of every cloud request.
	 */
	public static String getAndroidDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The app font (assets/fonts/th.ttf), loaded once.
	 */
	public static Typeface getTypeface(Context context) {
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/th.ttf");
		}
		return mTypeface;
	}

	public static void runOnUiThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void runOnUiThread(Runnable r, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
	}

	/**
	 * Runs r on a new background thread.
	 */
	public static void runOnWorkThread(Runnable r) {
		new Thread(r).start();
	}

	/**
	 * True when the remote version is newer than the local one. Versions are dotted numbers
	 * ("1.10" is newer than "1.9"); a missing part counts as 0 and a part's non-digits are
	 * ignored.
	 */
	public static boolean compareVersion(String remote, String local) {
		String[] r = remote.trim().split("\\.");
		String[] l = local.trim().split("\\.");
		for (int i = 0; i < Math.max(r.length, l.length); i++) {
			long rv = i < r.length ? versionPart(r[i]) : 0;
			long lv = i < l.length ? versionPart(l[i]) : 0;
			if (rv != lv) {
				return rv > lv;
			}
		}
		return false;
	}

	private static long versionPart(String part) {
		String digits = part.replaceAll("\\D", "");
		return digits.length() == 0 ? 0 : Long.parseLong(digits);
	}

	public static boolean isEmailValid(String email) {
		return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
	}

	public static boolean isEmailLengthRange(String email) {
		return email != null && email.length() <= EMAIL_MAX_LENGTH;
	}

	public static boolean isPasswordValid(String pwd) {
		return pwd != null && PASSWORD.matcher(pwd).matches();
	}

	public static boolean isNickNameValid(String name) {
		return !TextUtils.isEmpty(name);
	}

	public static boolean isNickNameLengthRange(String name) {
		return name != null && name.length() <= NICK_NAME_MAX_LENGTH;
	}
}
