/*
 * Checks every scroll change against the two ends of the content and calls the listener for
 * whichever end is reached; while no listener is set nothing is checked.
 */
package com.galnetia.stspeaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when the content reaches the top or the bottom.
 */
public class ExtScrollView extends ScrollView {

	public interface ScrollStateListener {
		void scrollToTop();

		void scrollToBottom();
	}

	private ScrollStateListener mScrollStateListener;

	public ExtScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollStateListener(ScrollStateListener listener) {
		mScrollStateListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollStateListener == null) {
			return;
		}
		if (t <= 0) {
			mScrollStateListener.scrollToTop();
		} else {
			View content = getChildAt(0);
			// The bottom counts as reached when the offset plus the visible height covers the
			// child's measured height, e.g. t=700 with a height of 300 and content of 1000; it
			// fires again on each later change that stays there.
			if (content != null && t + getHeight() >= content.getMeasuredHeight()) {
				mScrollStateListener.scrollToBottom();
			}
		}
	}
}
