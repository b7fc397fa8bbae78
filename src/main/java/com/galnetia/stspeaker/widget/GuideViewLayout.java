/*
 * A full-screen overlay for one step of a guided walkthrough: it dims the screen, keeps one target
 * view visible, and places a hint layout for that step near it. The constructor inflates the hint
 * for the given step and adds a CoverView beneath it, with the hint hidden. On its first draw,
 * CoverView works out the target's rectangle and calls onCoverFinish, which sets the hint's layout
 * params for the step and shows it. Clicking the hint's skip control hides the overlay, as does
 * touching inside the target except on Step_Two and Step_Four.
 */
package com.galnetia.stspeaker.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.pulsea66.util.Util;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.listener.MyClickButtonListener;
import com.galnetia.stspeaker.util.GuideUtil;
import com.zxing.view.ViewfinderView;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class GuideViewLayout extends FrameLayout implements View.OnClickListener {

	private String TAG = GuideViewLayout.class.getSimpleName();

	private Context mContext;
	private GuideStep mGuideStep;
	public enum Skip {
		Vertical,
		Horizontal,
		OK
	}

	private View mGuideToView;
	private View mGuideView;
	private View mGuideSkip;
	private Map<Skip, Integer> skipBitmapResId = new HashMap<Skip, Integer>();
	private Map<GuideStep, Integer> stepBitmapResId1;

	private int mGuideWidth;

	private int mGuideHeight;

	/**
	 * The step picks the inflated hint layout, the highlight drawable (only Step_Begin, Step_One
	 * and Step_Three get one) and the layout method run in onCoverFinish.
	 */
	public enum GuideStep {
		Step_Begin,
		Step_One,
		Step_Two,
		Step_Three,
		Step_Four,
		Step_End,
		Step_Three_P
	}
	private MyClickButtonListener listener;
	private String mLocale;
	private Typeface typeface;

	/**
	 * mGuideStep must be set before getGuideView and the CoverView constructor, because both
	 * switch on it.
	 */
	public GuideViewLayout(Context context, View toView, GuideStep step) {
		super(context, null);
		if (Build.VERSION.SDK_INT >= 11) {
			// Software layer so the Region.Op.DIFFERENCE clip in CoverView takes effect, which
			// hardware-accelerated canvases on older API levels do not support.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);	
		}
        mContext = context;
		mGuideToView = toView;
		loadRes();
		mGuideStep = step;
		Configuration con = context.getResources().getConfiguration(); 
		mLocale = con.locale.toString();
		getGuideView();
		CoverView coverView = new CoverView(context, toView);
		addView(coverView);
		// Added after the cover so the hint is drawn on top of it; it stays GONE until
		// onCoverFinish has positioned it.
		addView(mGuideView);

		mGuideView.setVisibility(View.GONE);

		setTag(GuideViewLayout.class.getSimpleName());
	}

	public String getLocale() {
		return mLocale;
	}
	
	public GuideStep getmGuideStep() {
		return mGuideStep;
	}
	/**
	 * Draws the dim layer and the highlight, and reports the target's rectangle back to the outer
	 * layout once.
	 */
	private class CoverView extends View {
		/**
		 * mInit limits the geometry work to the first onDraw; mCallback keeps onCoverFinish from
		 * running more than once.
		 */
		private volatile boolean mInit = false;
		private volatile boolean mCallback = true;

		private Paint mPaint;
		private View mGuideToView;
		private Rect mGuideToRect;

		private Drawable mGuideToDrawable;
		private float mGuideToDrawableX;
		private float mGuideToDrawableY;

		public CoverView(Context context, View toView) {			
			super(context, null);
			// Reads the outer mGuideStep; steps with no case leave the drawable null, which picks
			// the clip-based branches in onDraw.
			setGuideToBackground(mGuideStep);

			mPaint = new Paint();
			mPaint.setAntiAlias(true);

			mGuideToView = toView;
			// The cache lets onDraw copy the target's pixels over the dim layer.
			mGuideToView.setDrawingCacheEnabled(true);
			mGuideToRect = new Rect();
		}

		//设置背景
		public void setGuideToBackground(GuideStep step) {
			switch (step) {
			case Step_Begin:
				mGuideToDrawable = getResources().getDrawable(R.drawable.guide_alpha1);
				break;
			case Step_One:
				mGuideToDrawable = getResources().getDrawable(R.drawable.guide_alpha2);
				break;
			case Step_Three:		
				mGuideToDrawable = getResources().getDrawable(R.drawable.guide_alpha4);
				break;
			}
		}

		/**
		 * The visible frame's top is the space taken by the status bar above this window.
		 */
		private int getStatusBarHeight() {
			Rect frame = new Rect();
			getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			return statusBarHeight;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			if (isTouchInGuideView(x, y)) {
				dispatchTouchToGuideView();
			}
			return false;
		}

		/**
		 * Strict comparisons, so touches exactly on an edge count as outside.
		 */
		private boolean isTouchInGuideView(float x, float y) {
			boolean inView = false;
			if (x > mGuideToRect.left && x < mGuideToRect.right 
					&& y > mGuideToRect.top && y < mGuideToRect.bottom) {
				inView = true;
			}
			return inView;
		}
		public int getScreenWidth(Context context) {
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			return display.getWidth();
		}
		/**
		 * @see	android.view.View#onDraw(android.graphics.Canvas)
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			/* 获取GuideTo的显示区域 */
			if (!mInit) { 
				mInit = true;

				int width = 0, height = 0, x, y;
				/* 获取背景的区域 */
				mScreenWidth = getMeasuredWidth();
				mScreenHeight = getMeasuredHeight();
				int statusHeight = getStatusBarHeight();
				/* 获取GuideToView的区域 */
				if (mGuideToView instanceof ViewfinderView) {
					Rect rect = ((ViewfinderView) mGuideToView).getRect();
					mGuideToRect.left = rect.left;
					mGuideToRect.top = rect.top;
					mGuideToRect.right = rect.right;
					mGuideToRect.bottom = rect.bottom;
					width = mGuideToRect.right - mGuideToRect.left;
					height = mGuideToRect.bottom - mGuideToRect.top;
				} else {

					int[] location = new int[2];
					mGuideToView.getLocationInWindow(location);
					x = location[0];
					y = location[1];
					// Window coordinates include the status bar, so it is subtracted to match this
					// overlay's origin; e.g. window y 300 and status bar 75 give top 225.
					// Step_Four adds it back and keeps window coordinates.
					y = y - statusHeight;
					if (mGuideStep == GuideStep.Step_Four) {
						y = y + statusHeight;					
					}					
					width = mGuideToView.getMeasuredWidth();
					height = mGuideToView.getMeasuredHeight();
					mGuideToRect.left = x;
					mGuideToRect.top = y;

					mGuideToRect.right = x + width;
					mGuideToRect.bottom = y + height;

				}
				if (mGuideToDrawable != null) {
					// Centres the drawable on the target: a drawable 200 wide over a target 120
					// wide at left 50 gives x = 50 - 40 = 10.
					mGuideToDrawableX = mGuideToRect.left - (mGuideToDrawable.getMinimumWidth() - width) / 2;
					mGuideToDrawableY = mGuideToRect.top - (mGuideToDrawable.getMinimumHeight() - height) / 2;
				}

				if (mCallback) {
					onCoverFinish(mGuideToRect.left, mGuideToRect.top, width, height);//计算引导看的 mGuideView 位置
					mCallback = false;
				}
			}

			if (mGuideToDrawable != null) {

				// Black at alpha 180 of 255 dims everything drawn below.
				canvas.drawColor(Color.argb(180, 0, 0, 0));

				// Step_One stretches the bitmap across the full width, from its centred top down
				// to the screen bottom plus the status bar. The cast requires the drawables to be
				// bitmaps.
				if (mGuideStep == GuideStep.Step_One) {
					Rect mRect = new Rect();
					mRect.bottom = (int) mScreenHeight + getStatusBarHeight();
					mRect.left = 0;
					mRect.right = (int) mScreenWidth;
					mRect.top = (int) mGuideToDrawableY;
					canvas.drawBitmap(((BitmapDrawable)mGuideToDrawable).getBitmap(), null, mRect, mPaint);
				} else {
					canvas.drawBitmap(((BitmapDrawable)mGuideToDrawable).getBitmap(), mGuideToDrawableX, mGuideToDrawableY, mPaint);
				}

				// Redrawing the target's cached bitmap into its rectangle makes it appear
				// undimmed; if the cache is not ready yet, invalidate retries on the next frame.
				if(mGuideToView.getDrawingCache()!=null){
					canvas.drawBitmap(mGuideToView.getDrawingCache(), null, mGuideToRect, mPaint);
				}else{
					Log.w("View","getDrawingCache == null");
					invalidate();
				}

			} else if (mGuideStep == GuideStep.Step_End) {
				canvas.save();
				// The colour is drawn before the clips are set, so the whole screen, the target
				// included, is dimmed.
				canvas.drawColor(Color.argb(180, 0, 0, 0));
				canvas.clipRect(0, 0, mScreenWidth, mScreenHeight);
				canvas.clipRect(mGuideToRect, Region.Op.DIFFERENCE);
				canvas.restore();
			} else {
				canvas.save();
				// Clipping out the target before filling leaves a hole, so the target shows
				// through undimmed.
				canvas.clipRect(0, 0, mScreenWidth, mScreenHeight);
				canvas.clipRect(mGuideToRect, Region.Op.DIFFERENCE);
				canvas.drawColor(Color.argb(180, 0, 0, 0));
				canvas.restore();
			}
		}
		/**
		 * Set on the first onDraw from this view's measured size.
		 */
		private float mScreenWidth;
		private float mScreenHeight;
	}

	public void setOnMyClickButtonListener(MyClickButtonListener _listener){
		this.listener = _listener;
	}

	/**
	 * Runs inside CoverView's first onDraw; the new layout params make the hint take its position
	 * on the next layout pass. It is shown even for a step with no case here.
	 */
	private void onCoverFinish(int left, int top, int width, int height) {
		switch (mGuideStep) {
		case Step_Begin:
			stepBeginLayout(left, top, width, height);
			break;
		case Step_One:			
			stepOneLayout(left, top, width, height);
			break;
		case Step_Two:
			stepTwoLayout(left, top, width, height);
			break;
		case Step_Three:
			stepThreeLayout(left, top, width, height);
			break;
		case Step_Four:
			stepFourLayout(left, top, width, height);
			break;
		case Step_End:
			stepEndLayout(left, top, width, height);
			break;
		}
		mGuideView.setVisibility(View.VISIBLE);
	}

	public void loadRes() {
	}

	/**
	 * Inflates the hint for the step with no parent and WRAP_CONTENT params; getContext must be an
	 * Activity for the cast. mGuideWidth holds an arrow drawable's intrinsic width, used as a
	 * horizontal offset by the layout methods.
	 */
	private void getGuideView() {
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		switch (mGuideStep) {
		case Step_Begin:
			mGuideView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.guide_step_one, null);
			mGuideView.setLayoutParams(mLayoutParams);
			mGuideWidth = getContext().getResources().getDrawable(R.drawable.guide_arr1).getIntrinsicWidth();
			mGuideSkip = mGuideView.findViewById(R.id.guide_one_skip);
			mGuideSkip.setOnClickListener(this);
			mGuideView.setVisibility(View.INVISIBLE);
			setFontFormat((TextView) mGuideView.findViewById(R.id.tv));
			setFontFormat((TextView) mGuideView.findViewById(R.id.tv2));
			break;
		case Step_One:
			mGuideView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.guide_step_two, null);
			mGuideView.setLayoutParams(mLayoutParams);
			mGuideSkip = mGuideView.findViewById(R.id.guide_two_skip);
			mGuideSkip.setOnClickListener(this);
			setFontFormat((TextView) mGuideView.findViewById(R.id.content));
			break;
		case Step_Two:
			mGuideView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.guide_step_three, null);
			mGuideView.setLayoutParams(mLayoutParams);
			mGuideHeight = getContext().getResources().getDrawable(R.drawable.guide_arr1_p).getIntrinsicHeight();
			mGuideWidth = getContext().getResources().getDrawable(R.drawable.guide_arr1).getIntrinsicWidth();
			mGuideSkip = mGuideView.findViewById(R.id.guide_three_skip);
			TextView mContent = (TextView) mGuideView.findViewById(R.id.content);
			// Below API 11 the content height is fixed to the display height minus the arrow
			// image's height.
			if (Build.VERSION.SDK_INT < 11) {
				ViewGroup.LayoutParams mParams = mContent.getLayoutParams();			

				WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				int height = wm.getDefaultDisplay().getHeight();			

				mParams.height = height - mGuideHeight;

				mContent.setLayoutParams(mParams);
			}

			mGuideSkip.setOnClickListener(this);
			setFontFormat(mContent);
			break;
		case Step_Three:
			mGuideView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.guide_step_four, null);
			mGuideView.setLayoutParams(mLayoutParams);
			mGuideWidth = getContext().getResources().getDrawable(R.drawable.guide_arr4).getIntrinsicWidth();
			mGuideSkip = mGuideView.findViewById(R.id.guide_four_skip);
			mGuideSkip.setOnClickListener(this);
			setFontFormat((TextView) mGuideView.findViewById(R.id.content));
			break;		
		case Step_Four:
			mGuideView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.guide_step_six, null);
			mGuideView.setLayoutParams(mLayoutParams);
			mGuideSkip = mGuideView.findViewById(R.id.guide_six_skip);
			mGuideSkip.setOnClickListener(this);

			setFontFormat((TextView) mGuideView.findViewById(R.id.tv));	
			break;
		case Step_End:

			mGuideView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.guide_step_five, null);
			mGuideView.setLayoutParams(mLayoutParams);
			mGuideSkip = mGuideView.findViewById(R.id.guide_five_ok);
			mGuideSkip.setOnClickListener(this);

			setFontFormat((TextView) mGuideView.findViewById(R.id.tv));	
			break;
		}
	}

	/**
	 * Any locale other than zh_CN gets the typeface from Util; for zh_CN the field keeps its
	 * current value, null unless an earlier call set it, and a null typeface gives the default
	 * font.
	 */
	public void setFontFormat(TextView tv) {
		if(!"zh_CN".equals(mContext.getResources().getConfiguration().locale.toString())){
			typeface = Util.getTypeface(mContext);	
			}
		tv.setTypeface(typeface);
	}

	/**
	 * Shifts the arrow and skip images left by a share of the input row's width, e.g. width 400
	 * gives a right margin of 300 for the arrow and 150 for the skip image.
	 */
	private void resetPositionOfGuideImage(){
		if(mGuideStep==GuideStep.Step_One){
			View inputView= mGuideToView.findViewById(R.id.ll_input);
			int width = inputView.getMeasuredWidth();
			int marginRight = width*3/4;	
			ImageView guideImg = (ImageView) mGuideView.findViewById(R.id.guid_two_img);

			FrameLayout.LayoutParams lp  = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.NO_GRAVITY);
			lp.rightMargin = marginRight;
			guideImg.setLayoutParams(lp);	

			Log.i(TAG, "resetPositionOfGuideImage button width = "+width+"  marginRight = "+marginRight);
			ImageView guideSkipImg =   (ImageView) mGuideView.findViewById(R.id.guide_two_skip);
			// The cast requires the skip image's parent to be a FrameLayout.
			FrameLayout.LayoutParams lp2  = (FrameLayout.LayoutParams) guideSkipImg.getLayoutParams();
			lp2.rightMargin = marginRight/2;
			guideSkipImg.setLayoutParams(lp2);

		}
	}
	@Override
	public void onClick(View v) {
		switch (mGuideStep) {
		case Step_Begin:
		case Step_One:
		case Step_Two:
		case Step_Three:
		case Step_Four:
		case Step_End:
			GuideUtil.skipShowGuide();	
			setVisibility(View.GONE);
			if (mGuideStep == GuideStep.Step_Four) {
				listener.onMyClickButtonListener();
			}
			break;
		}	
	}

	/**
	 * On Step_Two and Step_Four the overlay stays up when the target is touched.
	 */
	private void dispatchTouchToGuideView() {
		if (mGuideStep != GuideStep.Step_Two && mGuideStep != GuideStep.Step_Four) {
			setVisibility(View.GONE);
		}
	}

	/**
	 * measure(0, 0) is UNSPECIFIED, giving the hint's natural height. If it does not fit below the
	 * target with 30 px to spare, it is pinned to the bottom and sized to that space: overlay
	 * 1000, top 600, height 100 leaves 300, and a 280 hint exceeds 270, so it gets height 300.
	 * Otherwise it starts just below the target. Its left edge sits one arrow width plus 20 px
	 * left of the target.
	 */
	private void stepBeginLayout(int left, int top, int width, int height) {
		LayoutParams l = (LayoutParams) mGuideView.getLayoutParams();
		mGuideView.measure(0, 0);
		mGuideHeight = mGuideView.getMeasuredHeight();
		Log.e("aa", "mGuideHeight    " + mGuideHeight + "  getMeasuredHeight   "+getMeasuredHeight() +"   y   " + top +"    height  "+height);
		if (mGuideHeight > getMeasuredHeight() - top - height - 30) {
			l.gravity = Gravity.BOTTOM;
			l.height = getMeasuredHeight() - top - height;
		} else {
			l.topMargin =   top + height;
		}

		l.leftMargin = left - mGuideWidth - 20;
		
		mGuideView.setLayoutParams(l);

	}

	/**
	 * The bottom margin puts the hint's bottom edge at the target's top; the arrow image is padded
	 * right by three quarters of the input row's width.
	 */
	private void stepOneLayout(int left, int top, int width, int height) {
		LayoutParams l = (LayoutParams) mGuideView.getLayoutParams();
		ImageView guid =(ImageView) mGuideView.findViewById(R.id.guid_two_img);
		if (mGuideHeight > top) {
			l.height = top;
		}
		l.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		l.bottomMargin = getMeasuredHeight()-top;
		View inputView= mGuideToView.findViewById(R.id.ll_input);
		mGuideView.setLayoutParams(l);	
		guid.setPadding(0, 0, inputView.getMeasuredWidth()*3/4, 0);
	}

	/**
	 * From API 11 the hint starts below the target, one arrow width to its left; below that it is
	 * centred vertically at the right edge.
	 */
	private void stepTwoLayout(int left, int top, int width, int height) {
		LayoutParams l = (LayoutParams) mGuideView.getLayoutParams();
		if (Build.VERSION.SDK_INT >= 11) {
			l.topMargin = top + height;
			l.leftMargin = left - mGuideWidth;
		} else {
			l.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
		}
		mGuideView.setLayoutParams(l);
	}

	/**
	 * The right margin puts the hint's right edge one arrow width past the target's right edge:
	 * width 1080, left 800, target width 200, arrow 40 give a margin of 40.
	 */
	private void stepThreeLayout(int left, int top, int width, int height) {
		LayoutParams l = (LayoutParams) mGuideView.getLayoutParams();
		l.topMargin = top + height;
		l.rightMargin = getMeasuredWidth() - left - width - mGuideWidth;
		l.gravity = Gravity.RIGHT;
		mGuideView.setLayoutParams(l);
	}

	/**
	 * The hint overlaps the bottom fifth of the target: height 100 starts it at top + 80. If it
	 * does not fit from there, it is pinned to the bottom, centred, and sized to the space below
	 * the target.
	 */
	private void stepFourLayout(int left, int top, int width, int height) {
		LayoutParams l = (LayoutParams) mGuideView.getLayoutParams();
		mGuideView.measure(0, 0);
		mGuideHeight = mGuideView.getMeasuredHeight();
		if (mGuideHeight > getMeasuredHeight() - (top + height - (height /5))) {
			l.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;

			l.height = getMeasuredHeight() - top - height;
		} else {
			l.topMargin = top + height - (height /5);
			l.gravity =  Gravity.CENTER_HORIZONTAL;
		}
		mGuideView.setLayoutParams(l);
	}

	/**
	 * The final step centres the hint in the overlay.
	 */
	private void stepEndLayout(int left, int top, int width, int height) {
		LayoutParams l = (LayoutParams) mGuideView.getLayoutParams();
		l.gravity = Gravity.CENTER;
		mGuideView.setLayoutParams(l);
	}

}
