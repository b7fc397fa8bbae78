/*
 * Builds a volume footer with a left (down) and a right (up) button and tells short taps apart
 * from long presses. A press posts CheckForLongPress 400 ms later; if the button is still held
 * then, a background thread repeats the long-click callback at a quickening rate until release,
 * while a release before then fires a single click. While one button is held, touches on the other
 * are consumed and ignored. A release or cancel stops both repeat threads and the pending check.
 */
package com.galnetia.pulsea66.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnetia.pulsea66.R;

/** 
 * 音量调节按钮布局
 */
public class VolBottomView extends LinearLayout {

	/**
	 * 判定为长按所需的持续时间
	 */
	private final int mLongPressTime = 400;
	
	/**
	 * 步长，轮询步长为 200ms
	 */
	private final int mProgressInterval = 200;
	
	/**
	 * 步长增幅 20ms
	 */
	private final int mProgressIntervalStep = 20;
	
	/**
	 * 步长增幅阈值
	 */
	private final int mProgressIntervalThreshold = 80;
	
	private ImageView mImgLeft;
	private ImageView mImgRight;
	/**
	 * Overlay shown while either button is held, switched to the down or up pressed drawable.
	 */
	private ImageView mImgPressed;
	
	/**
	 * 当前是否为长按响应当前事件
	 */
	private volatile boolean mIsLongPressed = false;
	
	/**
	 * 当前触摸左键
	 */
	private volatile boolean mIsLeftTouch = false;
	/**
	 * 当前触摸右键
	 */
	private volatile boolean mIsRightTouch = false;
	
	/**
	 * 检测长按事件
	 */
	private CheckForLongPress mPendingCheckForLongPress = null;
	
	private VolOnClickListener mVolOnClick;
	
	
	
	public VolBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View view = inflate(context, R.layout.a66_control_panel_footer, null);
		this.addView(view);
		mImgLeft = (ImageView) view.findViewById(R.id.footer_btn_left);
		mImgRight = (ImageView) view.findViewById(R.id.footer_btn_right);
		mImgPressed = (ImageView) view.findViewById(R.id.footer_btn_pressed);
		mImgLeft.setOnTouchListener(onLeftTouch);
		mImgRight.setOnTouchListener(onRightTouch);
	}
	
	public void setVolOnClickListener(VolOnClickListener listener) {
		mVolOnClick = listener;
	}

	/**
	 * 清除长按事件
	 */
	private void removeLongPressCallback() {
		// Stops both sides whichever one was touched and removes the pending check, so a release
		// within 400 ms stops the long press before it starts.
		stopLongPressedThread(mLeftLongPressedThread);
		stopLongPressedThread(mRightLongPressedThread);
		
		if (mPendingCheckForLongPress != null) {
			removeCallbacks(mPendingCheckForLongPress);
		}
	}
	
	/**
	 * 停止长按响应线程
	 * @param thread
	 */
	private void stopLongPressedThread(Thread thread) {
		// interrupt ends the thread's loop: it throws out of sleep, or, if it lands during the
		// callback, makes the next sleep throw at once.
		if (thread != null) {
			if (thread.isAlive()) {
				thread.interrupt();
			}
		}
	}

	/**
	 * 检测长按事件
	 */
	private void checkForLongClick() {
		// Resets the long-press flag for each new press, so a release counts as a click only if
		// the 400 ms check has not yet run; the same Runnable instance is reused for every post.
		mIsLongPressed = false;
		if (mPendingCheckForLongPress == null) {
			mPendingCheckForLongPress = new CheckForLongPress();
		}
		this.postDelayed(mPendingCheckForLongPress, mLongPressTime);
	}

	private class CheckForLongPress implements Runnable {

		@Override
		public void run() {
			// Runs on the UI thread through postDelayed; the flag is set before the thread starts,
			// so the coming release skips the click, and the isAlive check keeps a second repeat
			// thread from starting for the same side.
			mIsLongPressed = true;
			if (mIsLeftTouch) {
				if (mLeftLongPressedThread == null || !mLeftLongPressedThread.isAlive()) {
					mLeftLongPressedThread = new LeftLongPressedThread();
					mLeftLongPressedThread.start();
				}
			} else if (mIsRightTouch) {
				if (mRightLongPressedThread == null || !mRightLongPressedThread.isAlive()) {
					mRightLongPressedThread = new RightLongPressedThread();
					mRightLongPressedThread.start();
				}
			}
		}
		
	}
	
	private View.OnTouchListener onLeftTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 右键按下，则当前点击事件无效
			if (mIsRightTouch) {
				return true;
			}
			
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mIsLeftTouch = true;
				checkForLongClick();
				mImgPressed.setVisibility(View.VISIBLE);
				mImgPressed.setImageResource(R.drawable.a66_vol_down_pressed);
				break;
			case MotionEvent.ACTION_UP:
				mIsLeftTouch = false;
				removeLongPressCallback();
				// A click fires only when the long-press check never ran for this press, so a long
				// press gives repeats and no extra click at the end.
				if (!mIsLongPressed && mVolOnClick != null) {
					mVolOnClick.onLeftClick();
				}
				mImgPressed.setVisibility(View.INVISIBLE);
				break;
			// A cancelled gesture clears the state without firing any click.
			case MotionEvent.ACTION_CANCEL:
				mIsLeftTouch = false;
				removeLongPressCallback();
				mImgPressed.setVisibility(View.INVISIBLE);
				break;
			}
			// Returns true for every event, so this view keeps getting the rest of the gesture
			// after ACTION_DOWN.
			return true;
		}
	};

	private View.OnTouchListener onRightTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Mirrors the left handler and is ignored while the left button is held.
			if (mIsLeftTouch) {
				return true;
			}
			
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mIsRightTouch = true;
				checkForLongClick();
				mImgPressed.setVisibility(View.VISIBLE);
				mImgPressed.setImageResource(R.drawable.a66_vol_up_pressed);
				break;
			case MotionEvent.ACTION_UP:
				mIsRightTouch = false;
				removeLongPressCallback();
				if (!mIsLongPressed && mVolOnClick != null) {
					mVolOnClick.onRightClick();
				}
				mImgPressed.setVisibility(View.INVISIBLE);
				break;
			case MotionEvent.ACTION_CANCEL:
				mIsRightTouch = false;
				removeLongPressCallback();
				mImgPressed.setVisibility(View.INVISIBLE);
				break;
			}
			return true;
		}
	};
	
	/**
	 * One repeat thread per side; each long press creates a new one, but only once the previous
	 * thread has ended.
	 */
	private LeftLongPressedThread mLeftLongPressedThread = null;
	private RightLongPressedThread mRightLongPressedThread = null;
	
	/**
	 * 左键长按响应线程
	 */
	private class LeftLongPressedThread extends Thread {

		private boolean flag = true;
		private int interval = mProgressInterval;

		@Override
		public void run() {
			while(flag) {
				try {
					if (mVolOnClick != null) {
						mVolOnClick.onLeftLongClick();
					}
					Thread.sleep(interval);
					
					// 增加响应速度
					if (interval > mProgressIntervalThreshold) {
						interval -= mProgressIntervalStep;
					}
				} catch (InterruptedException e) {
					flag = false;
				}
			}
		}
	}
	
	/**
	 * 右键长按响应线程
	 */
	private class RightLongPressedThread extends Thread {

		private boolean flag = true;
		private int interval = mProgressInterval;

		@Override
		public void run() {
			while(flag) {
				try {
					if (mVolOnClick != null) {
						mVolOnClick.onRightLongClick();
					}
					Thread.sleep(interval);
					
					// 增加响应速度
					if (interval > mProgressIntervalThreshold) {
						interval -= mProgressIntervalStep;
					}
				} catch (InterruptedException e) {
					flag = false;
				}
			}
		}
	}

	/**
	 * 音量点击监听回调
	 */
	public interface VolOnClickListener {
		/**
		 * 点击音量左键
		 */
		void onLeftClick();
		
		/**
		 * 点击音量右键
		 */
		void onRightClick();
		
		/**
		 * 长按音量左键，间隔发送一次
		 */
		void onLeftLongClick();
		
		/**
		 * 长按音量右键，间隔发送一次
		 */
		void onRightLongClick();
		
	}
}
