/*
 * Decides when the usage guide shows, mixing a first-run flag persisted in SharedPreferences with
 * static in-memory flags. isAutoShowGuide returns true only until that stored flag has been
 * written back as false; beginGuide raises both in-memory flags, and skipShowGuide lowers only the
 * guide flag.
 */
package com.galnetia.stspeaker.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 《使用指南》引导工具类
 */
public final class GuideUtil {
	private static final String GUIDE_KEY = "guide_key";
	private static boolean mShowGuide = false;
	private static boolean mStepThreeShow = false;

	/**
	 * 检查是否需要自动显示 ”使用指南 的开关“
	 * @param context
	 * @return 需要自动显示则返回true
	 */
	public static boolean isAutoShowGuide(final Context context) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("pulse_c01", Context.MODE_PRIVATE);
		mShowGuide = sp.getBoolean(GUIDE_KEY, true);
		if (mShowGuide) {
			// 第一次进入自动显示一次
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean( GUIDE_KEY, false);
			editor.apply();
		}
		return mShowGuide;
	}
	
	public static boolean getStepThreeIsShow() {
		// One-shot read: after beginGuide, the first call returns true and later calls return
		// false.
		boolean show = mStepThreeShow;
		if (mStepThreeShow) {
			mStepThreeShow = false;
		}
		return show;
	}

	public static boolean isShowGuide() {
		return mShowGuide;
	}

	public static void beginGuide() {
		mShowGuide = true;
		mStepThreeShow = true;
	}

	public static void skipShowGuide() {
		mShowGuide = false;
	}
}
