/*
 * Draws a circular dimmer control and turns touches on it into progress changes and listener
 * callbacks. The unlit ring bitmap fills a square around the centre, and the lit ring bitmap is
 * clipped to a pie wedge that sweeps mCurrentAngle degrees clockwise from 116 degrees, leaving a
 * 52 degree gap at the bottom. mProgress (0 to 100) and mCurrentAngle are kept in step by
 * setProgress, dragging, turnOff and turnOn. onTouchEvent records which region was hit on
 * ACTION_DOWN, changes progress on ACTION_MOVE, and fires callbacks and clears the per-gesture
 * flags on release. The geometry that the hit tests use is computed in the first onDraw after each
 * onLayout.
 */
package com.galnetia.pulsea66.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galnetia.pulsea66.R;

/**
 * Angles in fields are degrees: mRangAngle (308) and mBlankAngle (52) make a full turn,
 * mCurrentAngle runs along the ring from 0 to about 308, and mProgressAngleStep is the ring angle
 * worth mProgressStep percent, which is 3.08 degrees per 1 percent by default.
 */
@SuppressLint(value = "NewApi")
public class CircleView extends View {
	
    private static final String sLOG_TAG = "CircleView";
	
	// 百分之百进度角度
    private float mHundredPercent = 307.9999F;
	
	// 是否关灯
	private volatile boolean mIsOff = false;
	
	// 关灯之前的进度
	private float mOffProgress = 0;
	// 关灯之前的当前的进度(标记所在位置)
	private float mOffCurrentAngle = 0;
	
	// 是否初始化
	private volatile boolean mInit = false;
	
	// 中心点x坐标
	private int mXCenterPosition = 0;
	// 中心点y坐标
	private int mYCenterPosition = 0;
	
	// 半径
	private int mRadius = 0;
	
	// 是否圆线处滑动
	private boolean mCanTapInCircle = false;
	
	// 是否onTouch上半部
	private boolean mIsTopClick = false;
	// 是否onTouch下半部
	private boolean mIsBottomClick = false;
	
	// 当前进度
	private float mProgress = 0;
	// 当前角度
    private float mCurrentAngle = 0;
    
    // 拖动起始角度
	private float mStartAngle = 0;
	// 绘制区间范围 (大圆(圆圈) 弧度)
	private float mRangAngle = 308;
	// 空白区间角度 (52)
	private float mBlankAngle = 52;
	// 进度分段的角度
	private float mProgressAngleStep = 3.08F;
	// 进度分段的比例
	private int mProgressStep = 1;
	
	// 没光圈
	private Drawable mLightCircleBackground = null;
	// 有光圈
	private Drawable mLightCircleProgress = null;
	
	// 中间背景(名称背景)
	private Drawable mLampBackground = null;
	// 中间背景按下(名称背景按下)
	private Drawable mLampPress = null;
	
	// 画笔
	private Paint mPaint = null;
	// 文字画笔(通用)
	private Paint mPaintText_P = null;
	
	/**
	 * Rebuilt on each draw below 100 percent as a wedge from the centre along the lit arc, then
	 * used as the clip for the lit ring bitmap.
	 */
	private Path mPath = null;
	
	/**
	 * Square of side 2 * mRadius around the centre, set once per layout; both ring bitmaps are
	 * stretched into it and the arc in mPath follows it.
	 */
	private RectF mCircleRect = null;
	// 当前控制类型
	private CircleType mCurrentType = CircleType.LIGHT;
	
	// 圆触摸外部
	private int mTouchOuter = 80;
	// 圆触摸内部
	private float  mTouchOnMoveInner = 100;
	// 内部偏移 
	private float mTouchInnerOffset;
	// 是否长按
	private volatile boolean mIsLongPressed = false;
	
	/**
	 * Set when a move lands in the ring band; on release it decides whether onDragFinish is sent.
	 */
	private volatile boolean mIsDragging = false;
	
	/**
	 * Result of isIllegal: FOURTOONE and ONETOFOUR mark a drag through the bottom gap near the
	 * full or the empty end, NONE a normal move.
	 */
	enum IllegalType { NONE, FOURTOONE, ONETOFOUR }
	
	/**
	 * Drawn instead of the percentage while off; the constructor replaces it with the string
	 * resource.
	 */
	private String mOff = "Off";
	
	// 设备名称
	private String mLempName = "";
	// (按钮点击监听)
	private CircleButtonClickListener mCircleButtonClickListener = null;
	// (进度拖动监听)
	private CircleProgressDragListener mCircleProgressDragListener = null;
	// 开关监听
	private CircleSwitchListener mCircleSwitchListener = null;
	// 进度字体
	private Typeface mTypeface;
	// 开关背景是否on
	private Drawable mSwitchBtnOn;
	// 开关背景是否off
	private Drawable mSwitchBtnOff;
	// 进度大小
	private int mProgressTextSize;
	// 进度类型大小
	private int mProgressTypeSize;
	
	/**
	 * X of the last accepted absolute-mode move, or -1 before the first one of a gesture;
	 * isIllegal compares it with the new x.
	 */
	private float mOldDragEventX = -1;
	// 中间按钮偏移
	private int mLampPressPositionOffsetY = 0;
	
	// (new CircleView)
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(sLOG_TAG, "CircleView is [" + this + "]");
		setBackgroundColor(0);
		mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/th.ttf");
		mInit = false;
		// setLayerType exists from API 11; a software layer draws the view through the software
		// canvas, where the non-rectangular clipPath in onDraw is supported.
		if(Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// onDraw and the touch code cast these drawables to BitmapDrawable, so each resource must
		// decode to a bitmap.
		mLightCircleBackground = getResources().getDrawable(R.drawable.lights_circle_bg);
		mLightCircleProgress = getResources().getDrawable(R.drawable.lights_circle);
		mLampBackground = getResources().getDrawable(R.drawable.a66_lamp_name_background);
		mLampPress = getResources().getDrawable(R.drawable.a66_lamp_name_press);
		mSwitchBtnOn = getResources().getDrawable(R.drawable.light_on);
		mSwitchBtnOff = getResources().getDrawable(R.drawable.light_off);
		mProgressTextSize = getResources().getDimensionPixelSize(R.dimen.a66_circie_progress_size);
		mProgressTypeSize = getResources().getDimensionPixelSize(R.dimen.a66_circie_type_size);
		mOff = getResources().getString(R.string.a66_off);
		
		mPaint = new Paint(); 
		mPaint.setAntiAlias(true);
		mCircleRect = new RectF();
		mPath = new Path();
		mPaintText_P = new Paint();
		mPaintText_P.setAntiAlias(true);// 去除文字边的锯齿
		mPaintText_P.setStrokeWidth(0);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Log.d(sLOG_TAG, "top :" + top + " bottom :" + bottom);
		// Forces the next onDraw to redo its one-time setup for the new size.
		mInit = false;
		// Reset to the dp value because onDraw multiplies it by density; without the reset, each
		// layout would scale it again.
		mTouchOnMoveInner = 100;
		mTouchInnerOffset = 
			getResources().
				getDimension(R.dimen.a66_circie_inner_margin);
		mTouchOuter = 80;
		invalidate();
	}
	
	/**
	 * 控制画笔绘制
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(sLOG_TAG, "onDraw init is [" + mInit + "]");
		if(!mInit) { // 初始化参数
			// The radius is the smaller half-dimension, capped at half the ring bitmap's width so
			// the ring is never enlarged. Example: a 600 by 800 view with a 500 px bitmap gives
			// centre (300, 400) and radius 250.
			mXCenterPosition = getMeasuredWidth() / 2;
			mYCenterPosition = getMeasuredHeight() / 2;
			int width =  ((BitmapDrawable) mLightCircleBackground).getIntrinsicWidth();
			
			mRadius = Math.min(mXCenterPosition, mYCenterPosition);
			if(mRadius > width / 2) {
				mRadius = width / 2;
			}
			int height_select =  ((BitmapDrawable) mLampBackground).getIntrinsicHeight();
			int width_select =  ((BitmapDrawable) mLampBackground).getIntrinsicWidth();
			// Converts the 100 dp inner drag margin to pixels, e.g. 200 at density 2.
			mTouchOnMoveInner *= getResources().getDisplayMetrics().density;
			mTouchInnerOffset = getResources().getDimension(R.dimen.a66_circie_inner_margin);
			
			// Fits the name background into the space between the centre and the ring's inner
			// margin, using the smaller of the width and height scales. Example: radius 250,
			// margin 20 and a 300 by 150 bitmap give min(460/300, 230/150) = 1.53. The pressed
			// bitmap gets the same matrix and the background's size.
			if(height_select != mRadius - mTouchInnerOffset){ // 是否需要缩放
				float scaleWidth = 2 * (mRadius - mTouchInnerOffset) / (float) width_select;
				float scaleHeight = (mRadius - mTouchInnerOffset)  / (float) height_select;
				float temp = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
				Matrix matrix = new Matrix();
				matrix.postScale(temp, temp); 
				// 比原图多大的等比缩放比例
				Bitmap newbm_normal = Bitmap.createBitmap(((BitmapDrawable) mLampBackground).getBitmap(), 0, 0, width_select, height_select, matrix, true); 
				mLampBackground = new BitmapDrawable(getResources(), newbm_normal);

				Bitmap newbm_press = Bitmap.createBitmap(((BitmapDrawable) mLampPress).getBitmap(), 0, 0, width_select, height_select, matrix, true); 
				mLampPress = new BitmapDrawable(getResources(), newbm_press);
			}
			
			mCircleRect.left = mXCenterPosition - mRadius;
			mCircleRect.top = mYCenterPosition - mRadius;
			mCircleRect.right = mXCenterPosition + mRadius;
			mCircleRect.bottom = mYCenterPosition + mRadius;
			mTouchOuter = 
				(getResources().
				getDisplayMetrics().densityDpi * mTouchOuter) 
					< mTouchOuter ? 
							getResources().
							getDisplayMetrics().densityDpi * mTouchOuter : mTouchOuter;
			mInit = true;
		}
		
		// Puts the bottom of the name background mTouchInnerOffset above the ring's bottom.
		// Example: radius 250, margin 20 and a 230 px tall bitmap give 0, so it starts on the
		// centre line.
		mLampPressPositionOffsetY = (int) (mRadius - mTouchInnerOffset - ((BitmapDrawable) mLampBackground).getIntrinsicHeight());   
		
		// Turns on antialiasing and bitmap filtering for every draw on this canvas, which smooths
		// the scaled bitmaps.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |  
		  		  Paint.FILTER_BITMAP_FLAG));
		
		/* 绘制进度数字 */
		mPaintText_P.setTextSize(mProgressTextSize);
		// Truncated, so 99.8 shows as 99 and only exactly 100 takes the 100 layout below.
		String progress = String.valueOf((int)mProgress);
		Rect bounds = new Rect();
		mPaintText_P.getTextBounds(progress, 0, progress.length(), bounds);
		Paint.FontMetrics fontMetrics = mPaintText_P.getFontMetrics();
		float textHeight = Math.abs(fontMetrics.top - fontMetrics.bottom);
		float textWidth = mPaintText_P.measureText(progress, 0, progress.length());
		mPaintText_P.setColor(getResources().getColor(R.color.a66_text_red));
		
		int mSwitchBtnWidth = ((BitmapDrawable) mSwitchBtnOn).getIntrinsicWidth();
		int mSwitchBtnHight = ((BitmapDrawable) mSwitchBtnOn).getIntrinsicWidth();
		float yPoint ;
		// While off, the label takes the number's baseline and mCurrentAngle is forced to 0 on
		// every draw, so the arc stays empty.
		if(mIsOff) {
			float offWidth = mPaintText_P.measureText(mOff, 0, mOff.length());
			// Baseline half a radius above the centre, lowered by half the text height and half
			// the name background offset.
			yPoint = mYCenterPosition - mRadius / 2 + textHeight / 2 + mLampPressPositionOffsetY / 2;
			mPaintText_P.setTypeface(mTypeface);
			canvas.drawText(mOff, mXCenterPosition - offWidth / 2, yPoint, mPaintText_P);
			mCurrentAngle = 0;
			canvas.drawBitmap(
					 ((BitmapDrawable) mSwitchBtnOff).getBitmap() , mXCenterPosition - mSwitchBtnWidth / 2
					, mYCenterPosition + (mRadius - mSwitchBtnHight / 2 - 10), mPaint);
		} else {
			// 绘制%
			String progress_sub = "%";
			// The % sign is measured at a third of the number's size, and the size is then
			// restored for the number.
			mPaintText_P.setTextSize(mProgressTextSize / 3);
			float progressSubWidth = mPaintText_P.measureText(progress_sub, 0, progress_sub.length());
			mPaintText_P.setTypeface(mTypeface);
			yPoint = mYCenterPosition - mRadius / 2 + textHeight / 2 + mLampPressPositionOffsetY / 2;
			mPaintText_P.setTextSize(mProgressTextSize);
			// At 100 the number shifts left by half the % width so that digits and sign are
			// centred together; shorter numbers are centred alone and the sign hangs to the right.
			if(Integer.valueOf(progress) == 100) {
				canvas.drawText(progress, mXCenterPosition - textWidth / 2 - progressSubWidth / 2, yPoint, mPaintText_P);
			} else {
				canvas.drawText(progress, mXCenterPosition - textWidth / 2, yPoint, mPaintText_P);
			}
			mPaintText_P.setTextSize(mProgressTextSize / 3);
			Paint.FontMetrics fontMetricsSub = mPaintText_P.getFontMetrics();
			float textHeightSub = Math.abs(fontMetricsSub.top - fontMetricsSub.bottom);
			if(Integer.valueOf(progress) == 100) {
				// Raised by half the height difference between the two sizes so the small sign
				// sits higher than the number's baseline.
				canvas.drawText(progress_sub, mXCenterPosition + textWidth / 2 - progressSubWidth / 2, yPoint - (textHeight - textHeightSub) / 2, mPaintText_P);
			} else {
				canvas.drawText(progress_sub, mXCenterPosition + textWidth / 2, yPoint - (textHeight - textHeightSub) / 2, mPaintText_P);
			}
			// 绘制开关背景
			if(mIsSwitchBtnClick) {
				canvas.drawBitmap(
						 ((BitmapDrawable) mSwitchBtnOff).getBitmap() , mXCenterPosition - mSwitchBtnWidth / 2
						, mYCenterPosition + (mRadius - mSwitchBtnHight / 2 - 10), mPaint);
			} else {
				canvas.drawBitmap(
						 ((BitmapDrawable) mSwitchBtnOn).getBitmap() , mXCenterPosition - mSwitchBtnWidth / 2
						, mYCenterPosition + (mRadius - mSwitchBtnHight / 2 - 10), mPaint);
				
			}
			
		}
		
		// 底部灯名称背景
		int width_select =  ((BitmapDrawable) mLampBackground).getIntrinsicWidth();
		// The pressed image shows while the current press started on the bottom region.
		if(mIsBottomClick) {
			canvas.drawBitmap(
					 ((BitmapDrawable) mLampPress).getBitmap() , mXCenterPosition - width_select / 2, mYCenterPosition + mLampPressPositionOffsetY, mPaint);
		} else {
			canvas.drawBitmap(
					 ((BitmapDrawable) mLampBackground).getBitmap() , mXCenterPosition - width_select / 2, mYCenterPosition + mLampPressPositionOffsetY, mPaint);
		}
		
		// 画设备名称
		mPaintText_P.reset();
		mPaintText_P.setAntiAlias(true);// 去除文字边的锯齿
		mPaintText_P.setStrokeWidth(0);
		String type = mLempName;
		mPaintText_P.setColor(getResources().getColor(R.color.a66_text_red));
		mPaintText_P.setTypeface(mTypeface);
		mPaintText_P.setTextSize(mProgressTypeSize);
		float textWidthType = mPaintText_P.measureText(type, 0, type.length());
		// Baseline at the vertical middle of the name background, which starts at the centre plus
		// the offset.
		canvas.drawText(type, mXCenterPosition - textWidthType / 2, mYCenterPosition + mLampPress.getIntrinsicHeight() / 2 + mLampPressPositionOffsetY, mPaintText_P);
		
		// 进度圈
		if(Integer.valueOf(progress) > 99) {
			canvas.drawBitmap(
					 ((BitmapDrawable) mLightCircleProgress).getBitmap() , null, mCircleRect, mPaint);
		} else {
			// 进度圈背景
			canvas.drawBitmap(
					 ((BitmapDrawable) mLightCircleBackground).getBitmap() , null, mCircleRect, mPaint);
			mPath.reset();
			mPath.moveTo(mXCenterPosition, mYCenterPosition);	
			// Arc start at 90 + 26 = 116 degrees; canvas angles run clockwise from the positive x
			// axis, so 90 is straight down.
			mPath.lineTo( (float) (mXCenterPosition + mRadius * Math.cos(((90 + mBlankAngle / 2) * Math.PI) / 180))
					,(float) (mYCenterPosition + mRadius * Math.sin(((90 + mBlankAngle / 2) * Math.PI) / 180)));	
			mPath.lineTo((float) (mXCenterPosition + mRadius * Math.cos(((90 + mBlankAngle / 2) * Math.PI) / 180))
					,(float) (mYCenterPosition 
							+ mRadius * Math.sin(((90 + mBlankAngle / 2) * Math.PI) / 180)));
			
			// 绘制进度圈弧 
			if(!mIsOff) {
				// Sweeps clockwise by mCurrentAngle; a sweep of 154 ends at 270, the top of the
				// circle.
				mPath.arcTo(mCircleRect, 90 + mBlankAngle / 2
						, mCurrentAngle);
			} else { 
				mPath.arcTo(mCircleRect, 90 + mBlankAngle / 2
						,0);
			}
			// Closing back to the centre forms the wedge that clipPath applies to the next bitmap.
			mPath.close(); 
			// 裁剪画布
			canvas.clipPath(mPath);// 设置可绘制区域
			canvas.drawBitmap(
					 ((BitmapDrawable) mLightCircleProgress).getBitmap() , null, mCircleRect, mPaint);
		}
		super.onDraw(canvas);
	}

	/**
	 * Null, empty or whitespace-only names are ignored and keep the old name; other names are
	 * stored untrimmed.
	 */
	public void setLempName(String name){
		if(name != null && !name.trim().isEmpty()) {
			mLempName = name;
			invalidate();
		}
	}
	
	private boolean mIsSwitchBtnClick = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		final int action = event.getAction();
		Log.d(sLOG_TAG, "mIsLongPressed offsetX action: " + action);
		// Radians in screen orientation: the top region spans pi to 2 pi (the upper half); the
		// bottom region starts at 2 pi, which touchInPart folds to 0, and covers the lower half.
		final double angle = (3 * Math.PI / 2);
		final double sweepAngle = (Math.PI);
		double topStartAngle = angle - (sweepAngle / 2);
		int width_select =  ((BitmapDrawable) mLampBackground).getIntrinsicWidth();
		if (action == MotionEvent.ACTION_DOWN) { 
			mIsDragging = false;
			// Upper half of a circle of half the name background's width around the view centre.
			mIsTopClick = touchInPart(
					event.getX(), event.getY(), mXCenterPosition,
					mYCenterPosition,0, width_select / 2, topStartAngle, sweepAngle);
			
			// Lower half of a same-sized circle centred on the name background's top edge.
			mIsBottomClick = touchInPart(
					event.getX(), event.getY(), mXCenterPosition, mYCenterPosition + mLampPressPositionOffsetY,
					 0, width_select / 2, 1 * sweepAngle + topStartAngle, sweepAngle);
			mIsSwitchBtnClick = touchInSwitchBtn(event);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) { // 滑动手抬起
			// A cancelled gesture is cleaned up as a release, without the button clicks.
			// -1 tells isIllegal that there is no previous x for this gesture. A start angle of 0
			// means the next move sets a new reference.
			mOldDragEventX  = -1;
			mStartAngle = 0;
			// Fires only on ACTION_UP, still inside the bottom region, when the press began there
			// and was not long.
			if(action == MotionEvent.ACTION_UP && !mIsLongPressed && mIsBottomClick && touchInPart(
					event.getX(), event.getY(), mXCenterPosition, mYCenterPosition + mLampPressPositionOffsetY,
					 0, width_select / 2, 1 * sweepAngle + topStartAngle, sweepAngle)) { // 底部按钮,不是长按
				 
				if(mCircleButtonClickListener != null) {
					mCircleButtonClickListener.onBottomButtonCLick(mProgress);
				}
				mIsBottomClick = false;
			} 
			if(mIsDragging) {
				if(mCircleProgressDragListener != null) {
					mCircleProgressDragListener.onDragFinish(mProgress);
				}
			}

			// Fires only if press and release both hit the switch. It reports the current off
			// state without changing it; turnOff and turnOn change it.
			if(action == MotionEvent.ACTION_UP && mIsSwitchBtnClick) {
				if(touchInSwitchBtn(event)) {
					Log.i(sLOG_TAG, "click switch button ");
					if(mCircleButtonClickListener != null) {
						mCircleButtonClickListener.onSwitchButtonClick(mIsOff);
					}
					mIsSwitchBtnClick = false;
				}
			}
			
			// Clears every per-gesture flag on release or cancel so the next ACTION_DOWN starts
			// fresh.
			mIsSwitchBtnClick = false;
			mIsDragging = false;
			mIsLongPressed = false;
			mIsTopClick = false;
			mIsBottomClick = false;
			
		} else if (action == MotionEvent.ACTION_MOVE) {
			// Returns before invalidate, so moves while off trigger no redraw.
			if(mIsOff) { // 灭灯时不处理拖动
				return true;
			}
			// Drags only inside the band from mRadius minus the inner margin to mRadius plus
			// mTouchOuter, and only if the press did not start on the top or bottom region.
			if (touchInCircle(
					event.getX(), event.getY(),mXCenterPosition,
						mYCenterPosition,mRadius - mTouchOnMoveInner, mRadius + mTouchOuter) 
						&& !mIsTopClick && !mIsBottomClick) { // 触摸点在圆圈
				mIsDragging = true;
				dragging(event);
				if(mCircleProgressDragListener != null) {
					mCircleProgressDragListener.onProgressDrag(mProgress);
				}
			}
		}
		// Returning true keeps the later events of the gesture coming to this view.
		invalidate();
		return true;
	}
	
	/**
	 * Turns the touch angle into progress, either absolutely from the finger's position
	 * (mCanTapInCircle) or relatively from the angle moved since the last move. The first move
	 * after a reset only stores mStartAngle.
	 */
	private void dragging(MotionEvent event) {
		float angle = (float) ((getCircleAngle(
				event.getX(), event.getY(), mXCenterPosition, mYCenterPosition)) * 180 / Math.PI);
		// Re-bases so 0 is straight down and angles grow clockwise: bottom 0, left 90, top 180,
		// right 270. Example: a touch left of the centre reads 180 and becomes 90.
		if(angle < 90) {  
			angle = 270 + angle; 
		} else { 
			angle = angle - 90; 
		}
		if(angle > 360) {
			angle = 
				mHundredPercent; 
		}
		if(mStartAngle == 0) { // 首次触摸
			mStartAngle = angle;
		} else { 
			// At 0, a move that does not increase the angle is refused; at 100, a move that does
			// not decrease it. A refused move clears the reference and returns.
			if(0 == (int)mProgress) {
				if(mStartAngle >= angle) { 
					mStartAngle = 0;
					return;
				}
			} else if(100 == (int)mProgress){
				if(mStartAngle <= angle) { 
					mStartAngle = 0;
					return;
				}
			}
			if(mCanTapInCircle) {
				// Progress from the last lit angle, used only to tell which end a gap crossing was
				// near.
				double progress  =  mCurrentAngle / mProgressAngleStep  * mProgressStep;
				IllegalType is_illegal = isIllegal(progress, mOldDragEventX, event.getX());
				switch (is_illegal) {
					case NONE: {
						// Shifts past the 26 degree half-gap and clamps to 0..308. Example: a
						// touch at the top reads 180, giving ringAngle 154 and progress 154 / 3.08
						// * 1 = 50.
						float ringAngle = Math.max(0, Math.min(mRangAngle, angle - mBlankAngle / 2));
						mProgress = ringAngle / mProgressAngleStep  * mProgressStep;
						mCurrentAngle = ringAngle;
						mStartAngle = angle;
						mOldDragEventX = event.getX();
					}
					break;
					// Crossing to the left near full means the finger slid through the gap past
					// the full end, so progress is pinned at 100 and the reference cleared.
					case FOURTOONE:
						mCurrentAngle = mHundredPercent;
						mProgress = 100;
						mStartAngle = 0;
						mOldDragEventX = mXCenterPosition;
						break;
					// Crossing to the right near empty pins progress at 0 in the same way.
					case ONETOFOUR: {
						mCurrentAngle = 0;
						mProgress = 0;
						mStartAngle = 0;
						mOldDragEventX = mXCenterPosition;
					}
					break;
				default:
					break;
				}
			} else {
				// Unwraps moves across the bottom seam where the angle jumps between about 360 and
				// 0. Example: 350 to 10 counts as +20 degrees, +6.49 percent.
				if(mStartAngle > 270 && angle <  90) {
					mProgress += (360  +  angle - mStartAngle) / mProgressAngleStep  * mProgressStep;
				} else if(mStartAngle < 90 && angle > 270) {
					mProgress -= (mStartAngle + 360  - angle) / mProgressAngleStep  * mProgressStep;
				} else {
					mProgress += (angle -  mStartAngle) / mProgressAngleStep  * mProgressStep;
				} 
				mProgress = mProgress <= 0 ? 0 : mProgress;
				mProgress = mProgress >= 100 ? 100 : mProgress;
				// The arc follows the integer progress, so 50.9 percent draws 308 / 100 * 50 = 154
				// degrees.
				mCurrentAngle = mRangAngle / 100 * (int) mProgress;
				mCurrentAngle = mCurrentAngle <= 0 ? 0 : mCurrentAngle;
				mCurrentAngle = mCurrentAngle >= 360 ? mHundredPercent : mCurrentAngle;
				mStartAngle = angle;
			}  
		}
	}
	
	/**
	 * 判断是否点击到开关按钮
	 */
	private boolean touchInSwitchBtn(MotionEvent event) {
		// The hit box matches where onDraw places the switch bitmap; its edges are exclusive.
		int mSwitchBtnWidth = ((BitmapDrawable) mSwitchBtnOn).getIntrinsicWidth();
		int mSwitchBtnHight = ((BitmapDrawable) mSwitchBtnOn).getIntrinsicWidth();

		float xPos = event.getX();
		float yPos = event.getY();
		return xPos > mXCenterPosition - mSwitchBtnWidth / 2
				&& xPos < mXCenterPosition + mSwitchBtnWidth / 2
				&& yPos > mYCenterPosition + (mRadius - mSwitchBtnHight / 2 - 10) && yPos < mYCenterPosition
				+ (mRadius + mSwitchBtnHight / 2 - 10);
	}
	
	// 判断点击在圆区
	private boolean touchInPart(
			double xPoint,
			double yPoint,
			float xCenter,
			float yCenter,
			int innerRadius,
			int outerRadius,
			double startAngle,
			double sweepAngle) {
		
		final double diffX = xPoint - xCenter; 
		final double diffY = yPoint - yCenter; 
		// atan2 in screen coordinates, shifted into 0..2 pi, so angles grow clockwise from the
		// positive x axis.
		double angle = Math.atan2(diffY, diffX);
		if (angle < 0) {
			angle += Math.PI * 2;
		}
		
		// A start of one full turn is folded back once; the second test, with angle plus 2 pi,
		// catches regions that run past 2 pi.
		if (startAngle >= Math.PI * 2) {
			startAngle -= Math.PI * 2;
		}
		
		if ( (angle >= startAngle && angle <= startAngle + sweepAngle) ||
				(angle + Math.PI * 2 >= startAngle && angle + Math.PI * 2 <= startAngle + sweepAngle)) {
			// Squared distances avoid a square root; both bounds are strict, so points exactly on
			// either circle miss.
			final double dist = (diffX * diffX) + (diffY * diffY);
			if (dist < outerRadius * outerRadius &&
			    dist > innerRadius * innerRadius) {
				return true;
			}
		}
		
		return false;
	}
	
	// 判断点击在圆区
	private boolean touchInCircle(
			double xPoint,
			double yPoint,
			float xCenter,
			float yCenter,
			float innerRadius,
			int outerRadius) {
		
		// The same radial band test as touchInPart, with no angular limit.
		final double diffX = xPoint - xCenter; 
		final double diffY = yPoint - yCenter;  
			final double dist = (diffX * diffX) + (diffY * diffY);
			if (dist < outerRadius * outerRadius &&
					dist > innerRadius * innerRadius) {
				return true;
			}
		
		return false;
	}
	
	 
	private double getCircleAngle(
			double px,
			double py,
			float xRadiusCenter,
			float yRadiusCenter) {
		
		// Radians in 0..2 pi, clockwise on screen from the positive x axis; dragging converts the
		// result to degrees.
		final double diffX = (px - xRadiusCenter); 
		final double diffY = (py - yRadiusCenter); 
		double angle = Math.atan2(diffY, diffX);
		if (angle < 0) {
			angle += Math.PI * 2;
		}
		return angle;
	}
	
	/**
	 * The finger also crosses the vertical centre line at the top, but there progress is near 50,
	 * so the 90 and 10 limits single out the bottom gap. An oldEventX of -1 means no earlier x, so
	 * nothing is flagged.
	 */
	private IllegalType isIllegal(double progress, float oldEventX, float nowEventX) {
		
		System.out.println("is_illegal progress: " + progress + " oldEventX: " + oldEventX + " nowEventX: " + nowEventX);
		if (oldEventX == -1) {
			return IllegalType.NONE;
		}
		
		// oldEventX >= mXCenterPosition
		if (oldEventX >= mXCenterPosition && nowEventX <= mXCenterPosition && progress > 90) {
			return IllegalType.FOURTOONE;
		}
		
		// oldEventX <= mXCenterPosition
		if (oldEventX <= mXCenterPosition && nowEventX >= mXCenterPosition && progress < 10) {
			return IllegalType.ONETOFOUR;
		}
		
		return IllegalType.NONE;
	}
	 
	/**
	 * 设置按钮点击监听
	 */
	public void setOnCircleButtonClickListener(CircleButtonClickListener mCircleButtonClickListener) {
		// Every call site checks for null, so passing null turns these callbacks off.
		this.mCircleButtonClickListener = mCircleButtonClickListener;
	}
	
	/**
	 * 设置进度拖动监听
	 */
	public void setOnCircleProgressDragListener(CircleProgressDragListener mCircleProgressDragListener) {
		this.mCircleProgressDragListener = mCircleProgressDragListener;
	}
	
	/**
	 * 设置开关监听
	 */
	public void setOnCircleSwitchListener(CircleSwitchListener mCircleSwitchListener) {
		this.mCircleSwitchListener = mCircleSwitchListener;
	}
	
	/**
	 * 关闭设备开关
	 */
	public void turnOff() {
		// Does nothing if already off. Clearing the press flags stops a press in progress from
		// firing a bottom click; the listener gets the progress saved before zeroing.
		if (!mIsOff) {
			mIsOff = true;
			mIsLongPressed = false;
			mIsTopClick = false;
			mIsBottomClick = false;

			// 保留进度
			mOffProgress = mProgress;
			mOffCurrentAngle = mCurrentAngle;
			mProgress = 0;
			mCurrentAngle = 0;
			invalidate();
			if (mCircleSwitchListener != null) {
				mCircleSwitchListener.onTurnOff(mOffProgress);
			}
		}
	}
	
	/**
	 * 打开设备开关
	 */
	public void turnOn() {
		// Restores and reports what turnOff saved; without an earlier turnOff, this does nothing.
		if (mIsOff) {
			mIsOff = false;
			
			// 打开时恢复进度和角度            
			mProgress = mOffProgress;
			mCurrentAngle = mOffCurrentAngle;
			
			mOffProgress = 0;
			mOffCurrentAngle = 0;
			invalidate();
			if (mCircleSwitchListener != null) {
				mCircleSwitchListener.onTurnOn(mProgress);
			}
		}
	}
	
	/**
	 * 是否灭灯
	 */
	public boolean isOff() {
		return mIsOff;
	}
	
	/**
	 * 设置圆圈是否可滑
	 */
	public void setTappable(boolean canTap) {
		// True selects absolute positioning in dragging, false relative movement.
		mCanTapInCircle = canTap;
	}
	
	/**
	 * 是否可滑
	 */
	public boolean isCanTap() {
		return mCanTapInCircle;
	}	
	
	/**
	 * 设置滑动分段数
	 */
	public void setProgressSegments(int segmentCount) { 
		// Clamped to 1..100. mProgressStep uses integer division, so with 3 segments the step is
		// 102.67 degrees and 33 percent, and an absolute drag to the end of the ring gives 99.
		segmentCount = segmentCount < 1 ? 1 : segmentCount; // 最小1段
		segmentCount = segmentCount > 100 ? 100 : segmentCount; // 最大100段
		mProgressAngleStep = mRangAngle / segmentCount;// 进度分段角度
		mProgressStep = 100 / segmentCount;// 数值代表的分段
	}
	
	/**
	 * 设置按钮类型
	 */
	public void setCircleType(CircleType circleType) {
		// Redraws only when the type actually changes.
		if(mCurrentType != circleType) {
			mCurrentType = circleType;
			invalidate();
		}
	}

	/**
	 * 获取按键类型
	 */
	public CircleType getCurrentType() {
		return mCurrentType;
	}
	
	/**
	 * 获取进度
	 */
	public double getProgress() {
		// After a drag the raw float may be fractional; while off it is 0.
		return mProgress;
	}
	
	/**
	 * 设置进度
	 */
	public void setProgress(float progress) {
		// Ignored while off. The value is not clamped; 100 maps to mHundredPercent, other values
		// linearly, so 25 gives 77 degrees.
		if(!isOff()) {
			mProgress = progress;
			if(mProgress == 100) { // 角度绘制微调
				mCurrentAngle = mHundredPercent;
			} else { 
				mCurrentAngle = (progress / 100) * mRangAngle;
			}
			invalidate();
		} 
	}

	/**
	 * 单击监听
	 */
	public interface CircleButtonClickListener {

		void onTopButtonClick(float progress);

		/**
		 * Sent with the current progress after a short press that began and ended on the name
		 * background region.
		 */
		void onBottomButtonCLick(float progress);

		void onSwitchButtonClick(boolean isOff);

	}

	/**
	 * 拖动监听
	 */
	public interface CircleProgressDragListener {

		/**
		 * Sent for every move inside the ring band, including moves that dragging refuses.
		 */
		void onProgressDrag(float progress);

		/**
		 * Sent on release or cancel if any move in the gesture reached the ring band.
		 */
		void onDragFinish(float progress);
	}

	public interface CircleSwitchListener {

		/**
		 * Receives the restored progress.
		 */
		void onTurnOn(float progress);

		/**
		 * Receives the progress saved before it was zeroed.
		 */
		void onTurnOff(float progress);

	}

	/**
	 * 控制类型
	 */
	public static enum CircleType {
		
		SOUND, LIGHT
	}
}
