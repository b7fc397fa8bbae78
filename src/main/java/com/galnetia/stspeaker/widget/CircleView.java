/*
 * Draws a circular percentage dial and turns touches on it into a progress value from 0 to 100.
 * The constructor loads the dial, progress and switch-button drawables. On first use, onDraw sizes
 * the circle; it then paints the number, a title, the switch button and the progress image clipped
 * to a wedge whose sweep is mCurrentAngle. onTouchEvent passes drags to dragging, which updates
 * the shared mProgress and mCurrentAngle pair, and it reports switch-button taps and drag progress
 * to listeners. Long-press worker threads step the same pair through runnables posted to the UI
 * thread. turnOff, turnOn and turnAudioBox save and restore the pair around the off and audio-box
 * display states.
 */
package com.galnetia.stspeaker.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.galnetia.stspeaker.R;

/**
 * Progress is kept as a float percent, and mCurrentAngle as the matching sweep in degrees. Each
 * place in this class that writes mProgress also writes mCurrentAngle, so the text and the arc
 * stay in step.
 */
@SuppressLint("NewApi")
public class CircleView extends View {
    private static final String sLOG_TAG = "CircleView";
    /**
     * Sweep stored for a full 100 percent, set just under mRangAngle (308).
     */
    private float mHundredPercent = 307.9999f;
    /**
     * Declared volatile, so a write made on one thread is visible to the others. turnOff and
     * turnOn set it, and onDraw and onTouchEvent read it.
     */
    private volatile boolean mIsOff = false;
    private volatile boolean mAudioboxIsOff = false;
    private boolean isAudiobox = false;
    /**
     * Progress and sweep saved by turnOff or turnAudioBox, and put back by turnOn.
     */
    private float mOffProgress = 0;
    private float mOffCurrentAngle = 0;

    private boolean mInit = false;
    private boolean mArrowEnable = true;

    private int mXCenterPosition = 0;
    private int mYCenterPosition = 0;
    private int mRadius = 0;
    private boolean mCanTapInCircle = false;
    private boolean mIsTopClick = false;
    private boolean mIsBottomClick = false;
    private boolean mIsSwitchBtnClick = false;
    /**
     * X of the last accepted tap-mode drag sample, or -1 before the first one. isIllegal treats -1
     * as having no history.
     */
    private float mOldDragEventX = -1;
    private float mProgress = 0;
    private float mCurrentAngle = 0;
    /**
     * Angle of the previous drag sample, in the dial's clockwise-from-bottom degrees. A value of 0
     * means there is no anchor yet, so the next sample only records itself.
     */
    private float mStartAngle = 0;
    /**
     * mRangAngle + mBlankAngle = 308 + 52 = 360. That is the usable arc plus the gap left open
     * around the bottom.
     */
    private float mRangAngle = 308;
    private float mBlankAngle = 52;
    /**
     * Degrees per progress step, 308 / 100 = 3.08 by default. setProgressSegments keeps this equal
     * to mRangAngle / segments.
     */
    private float mProgressAngleStep = 3.08f;
    /**
     * Percent per step. Together with mProgressAngleStep it converts degrees to percent as angle /
     * mProgressAngleStep * mProgressStep, e.g. 154 / 3.08 * 1 = 50.
     */
    private int mProgressStep = 1;
    /**
     * Milliseconds the long-press threads sleep between steps.
     */
    private int mProgressInterval = 80;

    /**
     * Delay in ms before CheckForLongPress runs after checkForLongClick posts it.
     */
    private int mLongPressTime = 400;

    private Drawable mLightCircleBackground = null;
    private Drawable mLightCircleProgress = null;
    private Drawable mSoundCircleBackground = null;
    private Drawable mSoundCircleProgress = null;


    private Paint mPaint = null;
    private Paint mPaintText_P = null;
    private Path mPath = null;
    private Matrix mMatrixSelect = null;
    private Matrix mMatrixArrow = null;

    private RectF mCircleRect = null;

    private CircleType mCurrentType = CircleType.LIGHT;

    /**
     * A move still counts as a drag on the ring when it lies up to mTouchOuter px outside mRadius
     * and no more than mTouchOnMoveInner px inside it.
     */
    private int mTouchOuter = 80;
    private float mTouchOnMoveInner = 100;
    private float mTouchInnerOffset = 32;
    private boolean mIsLongPressed = false;
    private boolean mIsDragging = false;

    private String mOff = "Off";
    private String mSoundTypeTitle = "VOLUME";
    private String mLightTypeTitle = "BRIGHTNESS";
    private int mProgressTextSize = 65;
    private int mAudioBoxTextSize = 65;
    private int mProgressTypeSize = 60;

    private Typeface mTypeface;
    private Drawable mSwitchBtnOn;
    private Drawable mSwitchBtnOff;

    private CircleButtonClickListener mCircleButtonClickListener = null;
    private CircleProgressDragListener mCircleProgressDragListener = null;
    private CircleSwitchListener mCircleSwitchListener = null;
    private TopLongPressedThread mTopLongPressedThread = null;
    private BottomLongPressedThread mBottomLongPressedThread = null;
    private CheckForLongPress mPendingCheckForLongPress = null;

    /**
     * Result of isIllegal: whether a tap-mode drag crossed the vertical center line near one end
     * of the range.
     */
    enum IllegalType {
        NONE, FOURTOONE, ONETOFOUR
    };

    /**
     * onDraw uses the sound images only for SOUND and the light images otherwise. The audio-box
     * display comes from the isAudiobox flag, not from this type.
     */
    public enum CircleType {
        SOUND, LIGHT, AudioBox
    };

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The software layer keeps the clipPath wedge in onDraw working, since
        // hardware-accelerated canvases on older releases do not support clipPath.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Font loaded from the app assets. It is applied to mPaintText_P on the first draw and
        // again after each reset in onDraw.
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/th.ttf");

        Resources res = getResources();

        // onDraw and touchInSwitchBtn cast these drawables to BitmapDrawable, so the resources
        // must be bitmaps.
        mLightCircleBackground = res.getDrawable(R.drawable.lights_circle_bg);
        mLightCircleProgress = res.getDrawable(R.drawable.lights_circle);
        mSoundCircleBackground = res.getDrawable(R.drawable.sounds_circle_bg);
        mSoundCircleProgress = res.getDrawable(R.drawable.sounds_circle);

        mSwitchBtnOn = res.getDrawable(R.drawable.light_on);
        mSwitchBtnOff = res.getDrawable(R.drawable.light_off);
        // Pixel sizes for the progress number, the audio-box text and the title.
        mProgressTextSize = getResources().getDimensionPixelSize(R.dimen.a66_circie_progress_size);
        mAudioBoxTextSize = getResources().getDimensionPixelSize(R.dimen.a66_circie_audio_size);
        Log.i(sLOG_TAG, "mProgressTextSize: " + mProgressTextSize);
        mProgressTypeSize = getResources().getDimensionPixelSize(R.dimen.a66_circie_type_size);
        mOff = res.getString(R.string.off);
        mSoundTypeTitle = res.getString(R.string.volume);
        mLightTypeTitle = res.getString(R.string.brightness);
        // mPaint draws the bitmaps, while mPaintText_P is reconfigured for each piece of text in
        // onDraw.
        mPaint = new Paint();

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mCircleRect = new RectF();
        mPath = new Path();

        mPaintText_P = new Paint();
        mPaintText_P.setAntiAlias(true);
        mPaintText_P.setStrokeWidth(0);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d(sLOG_TAG, "top :" + top + " bottom :" + bottom);
        // Clearing mInit makes the next onDraw recompute the center, the radius and the circle
        // rectangle for the new bounds.
        mInit = false;
        mTouchOnMoveInner = 100;
        // Inner offset from a dimension resource, scaled again by screen density and truncated to
        // whole pixels.
        mTouchInnerOffset = (int) (getResources().getDimension(R.dimen.circie_inner_margin) * getResources().getDisplayMetrics().density);
        mTouchOuter = 80;
        invalidate();
    }

    /**
     * Clears the callback on each of the six drawables. A failure on one is swallowed so the rest
     * are still processed.
     */
    public void recycle() {
        resycleBtmap(mLightCircleBackground);
        resycleBtmap(mLightCircleProgress);
        resycleBtmap(mSoundCircleBackground);
        resycleBtmap(mSoundCircleProgress);
        resycleBtmap(mSwitchBtnOn);
        resycleBtmap(mSwitchBtnOff);
    }

    private void resycleBtmap(Drawable mBitmap) {
        if (null != mBitmap) {
            try {
                mBitmap.setCallback(null);
            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // On the first draw after construction or layout, the center is half the measured size.
        // The radius is the smaller half-size, capped at half the background bitmap width.
        // Example: a 600x400 view with a 500 px background gives min(300, 200) = 200, under the
        // 250 cap, so the rect spans 200 px around (300, 200).
        if (!mInit) {
            mXCenterPosition = getMeasuredWidth() / 2;
            mYCenterPosition = getMeasuredHeight() / 2;

            int width = ((BitmapDrawable) mLightCircleBackground).getIntrinsicWidth();

            int radius_one = Math.min(mXCenterPosition, mYCenterPosition);

            if (radius_one > width / 2) {
                radius_one = width / 2;
            }

            mRadius = radius_one;
            mCircleRect.left = mXCenterPosition - mRadius;
            mCircleRect.top = mYCenterPosition - mRadius;
            mCircleRect.right = mXCenterPosition + mRadius;
            mCircleRect.bottom = mYCenterPosition + mRadius;

            mTouchOuter = getResources().getDisplayMetrics().densityDpi * mTouchOuter < mTouchOuter ? getResources().getDisplayMetrics().densityDpi
                    * mTouchOuter : mTouchOuter;
            mPaintText_P.setTypeface(mTypeface);
            mInit = true;
        }
        // Turns on anti-aliasing and bitmap filtering for every draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Log.i(sLOG_TAG, "hight: " + getResources().getDisplayMetrics().heightPixels + "  width: " + getResources().getDisplayMetrics().widthPixels);
        Log.i(sLOG_TAG, "mProgressTextSize: ==  " + mProgressTextSize + "  densityDpi: "
                + getResources().getDisplayMetrics().density);

        mPaintText_P.setTextSize(mProgressTextSize);

        // The text is the truncated percent, so 42.9 shows as 42. text_width and text_height are
        // measured at the number size and later place the percent sign.
        String progress_s = String.valueOf((int) mProgress);
        Rect rect = new Rect();
        mPaintText_P.getTextBounds(progress_s, 0, progress_s.length(), rect);
        Paint.FontMetrics fm = mPaintText_P.getFontMetrics();
        float text_height = (float) Math.abs(fm.top - fm.bottom);
        float text_width = mPaintText_P.measureText(progress_s, 0, progress_s.length());

        mPaintText_P.setColor(getResources().getColor(R.color.text_red));

        // The switch button is centered horizontally near the bottom of the circle. Its top is at
        // mYCenterPosition + mRadius - half its size - 20, the same spot that touchInSwitchBtn
        // tests.
        int swtch_btn_widht = ((BitmapDrawable) mSwitchBtnOn).getIntrinsicWidth();

        int swtch_btn_hight = ((BitmapDrawable) mSwitchBtnOn).getIntrinsicWidth();
        // Audio-box mode replaces the number with the audio-box string, forces the sweep to 0 and
        // shows the off switch image. This branch also overwrites mOff.
        if (isAudiobox) {
            mPaintText_P.setTextSize(mAudioBoxTextSize);
            mPaintText_P.setColor(getResources().getColor(R.color.a66_text_red));
            mOff = getResources().getString(R.string.audio_box);
            float h = mPaintText_P.measureText(mOff, 0, mOff.length());
            canvas.drawText(mOff, mXCenterPosition - h / 2f, mYCenterPosition, mPaintText_P);
            mCurrentAngle = 0;
            canvas.drawBitmap(((BitmapDrawable) mSwitchBtnOff).getBitmap(), mXCenterPosition
                    - swtch_btn_widht / 2, mYCenterPosition
                    + (mRadius - swtch_btn_hight / 2 - 20), mPaint);
        } else if (mIsOff) {
            // The off text is reloaded from resources because the audio-box branch may have
            // replaced mOff.
            mOff = getResources().getString(R.string.off);
            float h = mPaintText_P.measureText(mOff, 0, mOff.length());
            canvas.drawText(mOff, mXCenterPosition - h / 2f, mYCenterPosition, mPaintText_P);
            mCurrentAngle = 0;
            canvas.drawBitmap(((BitmapDrawable) mSwitchBtnOff).getBitmap(), mXCenterPosition
                    - swtch_btn_widht / 2, mYCenterPosition
                    + (mRadius - swtch_btn_hight / 2 - 20), mPaint);
        } else {

            // The number's baseline sits at the center. The percent sign is drawn at a quarter of
            // the number size just to its right, raised by half the height difference. Example: a
            // height of 80 for the number and 20 for the sign lifts the sign by 30 px.
            canvas.drawText(progress_s, mXCenterPosition - text_width / 2f,
                    mYCenterPosition, mPaintText_P);
            String progress_sub = "%";
            mPaintText_P.setTextSize(mProgressTextSize / 4);
            Paint.FontMetrics fm_sub = mPaintText_P.getFontMetrics();
            float text_height_sub = (float) Math.abs(fm_sub.top - fm_sub.bottom);
            canvas.drawText(progress_sub, mXCenterPosition + text_width / 2f, mYCenterPosition
                    - (text_height - text_height_sub) / 2f, mPaintText_P);
            // mIsSwitchBtnClick is set on ACTION_DOWN inside the button, so the off image is shown
            // while a press that began there is held.
            if (mIsSwitchBtnClick) {
                canvas.drawBitmap(((BitmapDrawable) mSwitchBtnOff).getBitmap(), mXCenterPosition
                        - swtch_btn_widht / 2, mYCenterPosition
                        + (mRadius - swtch_btn_hight / 2 - 20), mPaint);
            } else {
                canvas.drawBitmap(((BitmapDrawable) mSwitchBtnOn).getBitmap(), mXCenterPosition
                        - swtch_btn_widht / 2, mYCenterPosition
                        + (mRadius - swtch_btn_hight / 2 - 20), mPaint);
            }
        }

        // reset clears size, color and typeface, so the typeface is set again before the title is
        // drawn.
        mPaintText_P.reset();
        mPaintText_P.setTypeface(mTypeface);
        // The title is the light title for LIGHT, otherwise the sound title, and empty in
        // audio-box mode. It is drawn centered, one title height plus 20 px below the center
        // baseline.
        String type_title = mSoundTypeTitle;
        if (mCurrentType == CircleType.LIGHT) {
            type_title = mLightTypeTitle;
        }

        if (isAudiobox) {
            type_title = "";
        }

        mPaintText_P.setColor(getResources().getColor(R.color.text_plain_gray_deep));
        mPaintText_P.setTextSize(mProgressTypeSize);
        float type_title_width = mPaintText_P.measureText(type_title, 0, type_title.length());
        Paint.FontMetrics fm_title = mPaintText_P.getFontMetrics();
        float text_height_title = (float) Math.abs(fm_title.top - fm_title.bottom);
        canvas.drawText(type_title,
                mXCenterPosition - type_title_width / 2f, mYCenterPosition + text_height_title + 20,
                mPaintText_P);

        int topArrowSet = 0;
        Bitmap topArrow = null;
        int downSelectSet = 0;
        Bitmap downSelect = null;
        int downArrowSet = 0;
        Bitmap downArrow = null;
        int normalArrowSet = 0;
        Bitmap normalArrow = null;

        // At 100 percent, meaning any value whose integer part exceeds 99, the whole progress
        // image is drawn without clipping.
        if (Integer.valueOf(progress_s) > 99 && !mIsOff) {

            canvas.drawBitmap(mCurrentType == CircleType.SOUND ? ((BitmapDrawable) mSoundCircleProgress)
                    .getBitmap() : ((BitmapDrawable) mLightCircleProgress).getBitmap(), null, mCircleRect,
                    mPaint);

        } else {
            // Otherwise the background is drawn first. The progress image is then clipped to a pie
            // wedge that runs from the center to the arc start at 90 + 52 / 2 = 116 Canvas degrees
            // (clockwise from the right, just left of the bottom), along the arc for mCurrentAngle
            // degrees, and back to the center.
            canvas.drawBitmap(mCurrentType == CircleType.SOUND ? ((BitmapDrawable) mSoundCircleBackground)
                    .getBitmap() : ((BitmapDrawable) mLightCircleBackground).getBitmap(),
                    null, mCircleRect, mPaint);


            mPath.reset();
            mPath.moveTo(mXCenterPosition, mYCenterPosition);
            mPath.lineTo(
                    (float) (mXCenterPosition + mRadius
                            * Math.cos((90 + mBlankAngle / 2) * Math.PI / 180)),
                    (float) (mYCenterPosition + mRadius
                            * Math.sin((90 + mBlankAngle / 2) * Math.PI / 180)));
            mPath.lineTo(
                    (float) (mXCenterPosition + mRadius
                            * Math.cos((90 + mBlankAngle / 2) * Math.PI / 180)),
                    (float) (mYCenterPosition + mRadius
                            * Math.sin((90 + mBlankAngle / 2) * Math.PI / 180)));
            // When off, the sweep is 0, so the wedge has no area and none of the progress image
            // shows.
            if (!mIsOff) {
                mPath.arcTo(mCircleRect, 90 + mBlankAngle / 2, mCurrentAngle);
            } else {
                mPath.arcTo(mCircleRect, 90 + mBlankAngle / 2, 0);
            }
            mPath.close();
            canvas.clipPath(mPath);
            canvas.drawBitmap(mCurrentType == CircleType.SOUND ? ((BitmapDrawable) mSoundCircleProgress)
                    .getBitmap() : ((BitmapDrawable) mLightCircleProgress).getBitmap(), null, mCircleRect,
                    mPaint);
        }

        super.onDraw(canvas);
        // Each arrow bitmap is recycled only when its set flag is nonzero and it is not already
        // recycled. Failures are logged.
        if (topArrowSet != 0 && !topArrow.isRecycled()) {
            try {
                topArrow.recycle();
            } catch (Exception e) {
                Log.e(sLOG_TAG, "topArrowBitmap.recycle()");
            }
        }
        if (downSelectSet != 0 && !downSelect.isRecycled()) {
            try {
                downSelect.recycle();
            } catch (Exception e) {
                Log.e(sLOG_TAG, "bottomSelectBitmap.recycle()");
            }
        }
        if (downArrowSet != 0 && !downArrow.isRecycled()) {
            try {
                downArrow.recycle();
            } catch (Exception e) {
                Log.e(sLOG_TAG, "bottomArrowBitmap.recycle()");
            }
        }
        if (normalArrowSet != 0 && !normalArrow.isRecycled()) {
            try {
                normalArrow.recycle();
            } catch (Exception e) {
                Log.e(sLOG_TAG, "normalArrowBitmap.recycle()");
            }
        }
    }

    /**
     * The interrupt ends the worker's loop: sleep throws InterruptedException at once if the flag
     * is already set, or as soon as it is set while sleeping.
     */
    private void stopLongPressedThread(Thread thread) {
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
    }

    /**
     * Resets the long-press flag and schedules CheckForLongPress on the view's handler after
     * mLongPressTime ms. The single runnable instance is reused across gestures.
     */
    private void checkForLongClick() {
        mIsLongPressed = false;
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        postDelayed(mPendingCheckForLongPress, mLongPressTime);
    }

    private void removeLongPressCallback() {
        stopLongPressedThread(mTopLongPressedThread);
        stopLongPressedThread(mBottomLongPressedThread);
        if (mPendingCheckForLongPress == null) {
            removeCallbacks(mPendingCheckForLongPress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        Log.d(sLOG_TAG, "mIsLongPressed offsetX action: " + action);
        double angle = Math.PI;
        double offsetAngle = Math.PI * 3 / 2 - angle / 2;
        // ACTION_DOWN starts a new gesture and records whether it began on the switch button. The
        // release branch reports a click only when both the down and the up fall inside the
        // button.
        if (action == MotionEvent.ACTION_DOWN) {
            mIsDragging = false;
            mIsSwitchBtnClick = touchInSwitchBtn(event);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture is cleaned up as a release, without the switch click.
            removeLongPressCallback();
            // Clearing the X history and the drag anchor makes the next gesture start fresh in
            // both drag modes.
            mOldDragEventX = -1;
            mStartAngle = 0;
            // Reports mIsOff as it stands, since this method does not toggle it; the listener
            // receives the state from before any change.
            if (action == MotionEvent.ACTION_UP && !mIsLongPressed && mIsSwitchBtnClick && touchInSwitchBtn(event)) {
                Log.i(sLOG_TAG, "click switch button ");
                if (mCircleButtonClickListener != null) {
                    mCircleButtonClickListener.onSwitchButtonClick(mIsOff);
                }
                mIsSwitchBtnClick = false;
            }

            // When the first branch fires, it clears mIsSwitchBtnClick, so this branch runs only
            // after a long press was flagged. The click is still reported once.
            if (action == MotionEvent.ACTION_UP && mIsSwitchBtnClick && touchInSwitchBtn(event)) {
                Log.i(sLOG_TAG, "click switch button ");
                if (mCircleButtonClickListener != null) {
                    mCircleButtonClickListener.onSwitchButtonClick(mIsOff);
                }
                mIsSwitchBtnClick = false;
            }
            // onDragFinish fires only if at least one move in the gesture was taken as a drag.
            if (mIsDragging) {
                if (mCircleProgressDragListener != null) {
                    mCircleProgressDragListener.onDragFinish(mProgress);
                }
            }
            mIsDragging = false;
            mIsLongPressed = false;
            mIsTopClick = false;
            mIsBottomClick = false;
            mIsSwitchBtnClick = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Moves are ignored while off or in audio-box mode, so progress cannot change then.
            // The event is still consumed.
            if (mIsOff || isAudiobox) {
                return true;
            }

            double offsetX = event.getX();
            double offsetY = event.getY();
            // Ring hit test. With radius 200 and the default margins, a move counts when it lies
            // strictly between 100 and 280 px from the center.
            boolean isTouched = touchInCircle(offsetX, offsetY, mXCenterPosition, mYCenterPosition,
                    mRadius - mTouchOnMoveInner, mRadius + mTouchOuter);
            // A move is not treated as a drag when the gesture began on the switch button or when
            // the top or bottom flag is set.
            if (isTouched && !mIsTopClick && !mIsBottomClick && !mIsSwitchBtnClick) {
                mIsDragging = true;
                dragging(event);

                if (mCircleProgressDragListener != null) {
                    mCircleProgressDragListener.onProgressDrag(mProgress);
                }
            }
        }
        // Every event triggers a redraw and is consumed, so this view keeps receiving the rest of
        // the gesture.
        invalidate();
        return true;
    }

    /**
     * Turns a move into progress in one of two modes, chosen by mCanTapInCircle. In the absolute
     * mode the finger's angle sets progress directly; in the relative mode progress changes by the
     * angle moved since the last sample.
     */
    private void dragging(MotionEvent event) {
        double drag_angle = getCircleAngle(event.getX(), event.getY(), mXCenterPosition,
                mYCenterPosition);
        // Degrees measured clockwise from the bottom of the circle
        float curAngle = (float) (180.000f * (drag_angle / Math.PI));
        // Example: a touch at the left gives atan2 degrees 180, which becomes 90; the top's 270
        // becomes 180; the right's 0 becomes 270.
        if (curAngle < 90) {
            curAngle = curAngle + 270;
        } else {
            curAngle = curAngle - 90;
        }

        if (curAngle > 360.000f) {
            curAngle = mHundredPercent;
        }
        // The first sample of a drag only sets the anchor.
        if (mStartAngle == 0) {
            mStartAngle = curAngle;
        } else {
            // At 0, a move with a decreasing angle, or at 100 a move with an increasing one,
            // clears the anchor and drops the sample. This keeps the value from wrapping past
            // either end.
            if ((int) mProgress == 0) {
                if (mStartAngle >= curAngle) {
                    mStartAngle = 0;
                    return;
                }
            } else if ((int) mProgress == 100) {
                if (mStartAngle <= curAngle) {
                    mStartAngle = 0;
                    return;
                }
            }
            // Absolute mode. isIllegal checks the progress implied by the current sweep against a
            // crossing of the center line.
            if (mCanTapInCircle) {
                float progress = mCurrentAngle / mProgressAngleStep * mProgressStep;
                IllegalType is_illegal = isIllegal(progress, mOldDragEventX, event.getX());
                switch (is_illegal) {
                    case NONE:
                        // Subtracting half the gap puts progress 0 at the arc start, and the
                        // result is clamped to 0..308. Example: a finger at the top has curAngle
                        // 180, which gives arcAngle 154 and progress 154 / 3.08 = 50.
                        float arcAngle = Math.max(0, Math.min(mRangAngle, curAngle - mBlankAngle / 2));
                        mProgress = Math.min(100, arcAngle / mProgressAngleStep * mProgressStep);
                        mCurrentAngle = arcAngle;
                        mStartAngle = curAngle;
                        mOldDragEventX = event.getX();
                        break;
                    // Crossing from the right half to the left above 90 percent means the finger
                    // passed through the bottom gap from the high end. Progress pins to 100 and
                    // the anchor resets.
                    case FOURTOONE:
                        mCurrentAngle = mHundredPercent;
                        mProgress = 100;
                        mStartAngle = 0;
                        mOldDragEventX = mXCenterPosition;
                        break;
                    // The mirror case: crossing from left to right below 10 percent pins progress
                    // to 0.
                    case ONETOFOUR:
                        mCurrentAngle = 0;
                        mProgress = 0;
                        mStartAngle = 0;
                        mOldDragEventX = mXCenterPosition;
                        break;
                }

            } else {
                // Relative mode. The first two branches handle moves across the bottom, where
                // angles wrap between 360 and 0. Example: moving from 350 to 10 is 20 degrees,
                // which adds 20 / 3.08 ≈ 6.49.
                if (mStartAngle > 270 && curAngle < 90) {
                    mProgress += (360 + curAngle - mStartAngle) / mProgressAngleStep * mProgressStep;
                } else if (mStartAngle < 90 && curAngle > 270) {
                    mProgress -= (mStartAngle + 360 - curAngle) / mProgressAngleStep * mProgressStep;
                } else {
                    mProgress += (curAngle - mStartAngle) / mProgressAngleStep * mProgressStep;
                }

                // Clamps progress to 0..100 before the sweep is derived from it.
                mProgress = mProgress <= 0 ? 0 : mProgress;
                mProgress = mProgress >= 100 ? 100 : mProgress;

                // The sweep uses the integer part of progress, so the arc moves in whole percents:
                // 6.49 gives 6 * 3.08 = 18.48 degrees.
                mCurrentAngle = mRangAngle / 100 * (int) mProgress;

                mCurrentAngle = mCurrentAngle <= 0 ? 0 : mCurrentAngle;
                mCurrentAngle = mCurrentAngle >= 360 ? mHundredPercent : mCurrentAngle;

                mStartAngle = curAngle;
            }
        }
    }

    /**
     * Rectangle test matching where onDraw places the switch bitmap. It is centered on
     * mXCenterPosition and spans from mRadius - half size - 20 to mRadius + half size - 20 below
     * the center, with exclusive bounds.
     */
    private boolean touchInSwitchBtn(MotionEvent event) {
        int swtch_btn_widht = ((BitmapDrawable) mSwitchBtnOn).getIntrinsicWidth();
        int swtch_btn_hight = ((BitmapDrawable) mSwitchBtnOn).getIntrinsicWidth();
        float xPos = event.getX();
        float yPos = event.getY();
        if ((xPos > mXCenterPosition - swtch_btn_widht / 2 && xPos < mXCenterPosition
                + swtch_btn_widht / 2)
                && ((yPos > mYCenterPosition + (mRadius - swtch_btn_hight / 2 - 20))
                && (yPos < mYCenterPosition + (mRadius + swtch_btn_hight / 2 - 20)))) {
            return true;
        }
        return false;
    }

    /**
     * Tests whether a point lies in a sector of a ring: its angle, in radians clockwise from the
     * right, must fall in startAngle..startAngle + sweepAngle, and its distance must lie strictly
     * between the radii. The second angle test adds 2π so sectors wrapping past 0 still match; a
     * 350° start with a 20° sweep accepts a point at 5° as 365°.
     */
    private boolean touchInPart(double xPoint, double yPoint, float xCenter, float yCenter,
                                int innerRadius, int outerRadius, double startAngle, double sweepAngle) {
        double diffX = xPoint - xCenter;
        double diffY = yPoint - yCenter;
        double angle = Math.atan2(diffY, diffX);

        if (angle < 0) {
            angle = angle + 2 * Math.PI;
        }

        if (startAngle >= 2 * Math.PI) {
            startAngle -= 2 * Math.PI;
        }

        if ((angle >= startAngle && angle <= startAngle + sweepAngle)
                || (angle + 2 * Math.PI >= startAngle && (angle + 2 * Math.PI <= startAngle
                + sweepAngle))) {
            // Compares squared distances with squared radii, so no square root is needed.
            double dist = diffX * diffX + diffY * diffY;
            if ((dist < outerRadius * outerRadius) && (dist > innerRadius * innerRadius)) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Annulus test on squared distances. Points exactly on either radius count as outside.
     */
    private boolean touchInCircle(double xPoint, double yPoint, float xCenter, float yCenter,
                                  float innerRadius, int outerRadius) {
        double diffX = xPoint - xCenter;
        double diffY = yPoint - yCenter;

        double dist = diffX * diffX + diffY * diffY;
        if ((dist < outerRadius * outerRadius) && (dist > innerRadius * innerRadius))
            return true;
        return false;

    }

    /**
     * oldEventX of -1 means there is no prior sample, so the first move always yields NONE. A
     * crossing counts in either direction only near the matching end of the range.
     */
    private IllegalType isIllegal(double progress, float oldEventX, float nowEventX) {
        System.out.println("is_illegal progress: " + progress + " oldEventX: " + oldEventX
                + " nowEventX: " + nowEventX);
        if (oldEventX == -1) {
            return IllegalType.NONE;
        } else if (oldEventX >= mXCenterPosition && nowEventX <= mXCenterPosition && progress > 90) {
            return IllegalType.FOURTOONE;
        } else if (oldEventX <= mXCenterPosition && nowEventX >= mXCenterPosition && progress < 10) {
            return IllegalType.ONETOFOUR;
        }
        return IllegalType.NONE;
    }

    /**
     * Returns the angle of the point around the center in [0, 2π). Screen Y grows downward, so the
     * angle increases clockwise from the positive X axis, and π/2 points straight down.
     */
    private double getCircleAngle(double px, double py, float xRadiusCenter, float yRadiusCenter) {
        double diffX = px - xRadiusCenter;
        double diffY = py - yRadiusCenter;
        double angle = Math.atan2(diffY, diffX);
        if (angle < 0) {
            angle = angle + 2 * Math.PI;
        }
        return angle;
    }

    /**
     * Runs on the UI thread once the long-press delay passes and marks the gesture as
     * long-pressed. It starts at most one live stepping thread per direction, and only when the
     * value can still move that way.
     */
    private class CheckForLongPress implements Runnable {

        public void run() {
            mIsLongPressed = true;
            if (mIsTopClick && mProgress < 100) {
                Log.d(sLOG_TAG, "mIsLongPressed mIsTopClick");
                if (mTopLongPressedThread == null || !mTopLongPressedThread.isAlive()) {
                    mTopLongPressedThread = new TopLongPressedThread(mCurrentAngle, mProgress);
                    mTopLongPressedThread.start();
                }
            } else if (mIsBottomClick && mProgress > 0) {
                Log.d(sLOG_TAG, "mIsLongPressed mIsBottomClick");
                if (mBottomLongPressedThread == null || !mBottomLongPressedThread.isAlive()) {
                    mBottomLongPressedThread = new BottomLongPressedThread(mCurrentAngle, mProgress);
                    mBottomLongPressedThread.start();
                }
            }
        }
    }

    /**
     * onTopButtonClick and onBottomButtonCLick fire on each long-press step with the new progress.
     * onSwitchButtonClick fires on a tap of the switch.
     */
    public interface CircleButtonClickListener {
        void onTopButtonClick(float progress);

        void onBottomButtonCLick(float progress);

        void onSwitchButtonClick(boolean isOff);
    }

    /**
     * onProgressDrag fires on each accepted move, and onDragFinish on the release after a drag.
     */
    public interface CircleProgressDragListener {
        void onDragFinish(float progress);

        void onProgressDrag(float progress);
    }

    /**
     * onTurnOff receives the progress saved by turnOff or turnAudioBox. onTurnOn receives the
     * restored progress.
     */
    public interface CircleSwitchListener {
        void onTurnOff(float progress);

        void onTurnOn(float progress);
    }

    /**
     * Steps its own copy of progress down by mProgressStep every mProgressInterval ms until
     * interrupted. Each value is posted to the UI thread, where the view fields are assigned, the
     * view is redrawn and onBottomButtonCLick is called. Example: from 10 with step 1, ten ticks
     * reach 0, and later ticks post 0 again.
     */
    private class BottomLongPressedThread extends Thread {
        private float currentAngle = 0;
        private float progress = 0;
        private boolean flag = true;

        BottomLongPressedThread(float currentAngle, float progress) {
            this.currentAngle = currentAngle;
            this.progress = progress;
        }

        public void run() {
            while (flag) {
                try {
                    Log.d(sLOG_TAG, "mIsLongPressed BottomLongPressedThread run");
                    if (currentAngle > 0) {
                        progress -= mProgressStep;
                        progress = progress <= 0 ? 0 : progress;
                        currentAngle = mRangAngle / 100 * (int) progress;
                        currentAngle = currentAngle <= 0 ? 0 : currentAngle;
                    }

                    post(new Runnable() {
                        public void run() {
                            Log.d(sLOG_TAG, "mIsLongPressed BottomLongPressedThread post");
                            mCurrentAngle = currentAngle;
                            mProgress = progress;
                            // Reaching 0 clears the drag anchor and sets the X history to the
                            // center.
                            if ((int) mProgress == 0) {
                                mStartAngle = 0;
                                mOldDragEventX = mXCenterPosition;
                            }
                            invalidate();
                            if (mCircleButtonClickListener != null) {
                                mCircleButtonClickListener.onBottomButtonCLick(mProgress);
                            }
                        }
                    });
                    Thread.sleep(mProgressInterval);
                } catch (InterruptedException e) {
                    Log.d(sLOG_TAG, "mIsLongPressed BottomLongPressedThread run stop : "
                            + e.toString());
                    flag = false;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the same loop as BottomLongPressedThread but steps upward, clamped at 100, and calls
     * onTopButtonClick.
     */
    private class TopLongPressedThread extends Thread {
        private float currentAngle = 0;
        private float progress = 0;
        private boolean flag = true;

        TopLongPressedThread(float currentAngle, float progress) {
            this.currentAngle = currentAngle;
            this.progress = progress;
        }

        public void run() {
            while (flag) {
                try {
                    Log.d(sLOG_TAG, "mIsLongPressed TopLongPressedThread run");
                    if (currentAngle < 360) {
                        progress += mProgressStep;
                        progress = progress >= 100 ? 100 : progress;
                        currentAngle = mRangAngle / 100 * (int) progress;
                        currentAngle = currentAngle >= 360 ? mHundredPercent : currentAngle;
                    }

                    post(new Runnable() {
                        public void run() {
                            Log.d(sLOG_TAG, "mIsLongPressed TopLongPressedThread post");
                            mCurrentAngle = currentAngle;
                            mProgress = progress;
                            // At 100 the drag anchor and X history reset, just as the bottom
                            // thread does at 0.
                            if ((int) mProgress == 100) {
                                mStartAngle = 0;
                                mOldDragEventX = mXCenterPosition;
                            }
                            invalidate();
                            if (mCircleButtonClickListener != null) {
                                mCircleButtonClickListener.onTopButtonClick(mProgress);
                            }
                        }
                    });
                    Thread.sleep(mProgressInterval);
                } catch (InterruptedException e) {
                    Log.d(sLOG_TAG, "mIsLongPressed TopLongPressedThread run stop : " + e.toString());
                    flag = false;
                }
            }

        }
    }

    public void setOnCircleButtonClickListener(CircleButtonClickListener
                                                       listener) {
        mCircleButtonClickListener = listener;
    }

    public void setOnCircleProgressDragListener(
            CircleProgressDragListener listener) {
        mCircleProgressDragListener = listener;
    }

    public void setOnCircleSwitchListener(CircleSwitchListener listener) {
        mCircleSwitchListener = listener;
    }

    /**
     * Saves progress and sweep, zeroes them, stops long-press stepping and notifies the listener
     * with the saved value. A second call while off does nothing, so the saved value is not
     * replaced with 0.
     */
    public void turnOff() {
        if (!mIsOff) {
            mIsOff = true;
            isAudiobox = false;
            removeLongPressCallback();
            mIsLongPressed = false;
            mIsTopClick = false;
            mIsBottomClick = false;
            mArrowEnable = false;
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
     * Restores the values saved by turnOff only when off, then clears the saved copies.
     */
    public void turnOn() {
        if (mIsOff) {
            isAudiobox = false;
            mArrowEnable = true;
            mIsOff = false;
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
     * Works like turnOff but sets the audio-box flag instead of mIsOff, and has no guard, so a
     * repeated call saves the already zeroed values. turnOn acts only when mIsOff is set;
     * initIsAudiobox only clears this flag.
     */
    public void turnAudioBox() {
        isAudiobox = true;
        removeLongPressCallback();
        mIsLongPressed = false;
        mIsTopClick = false;
        mIsBottomClick = false;
        mArrowEnable = false;
        mOffProgress = mProgress;
        mOffCurrentAngle = mCurrentAngle;
        mProgress = 0;
        mCurrentAngle = 0;
        invalidate();
        if (mCircleSwitchListener != null) {
            mCircleSwitchListener.onTurnOff(mOffProgress);
        }
    }

    public void initIsAudiobox() {
        isAudiobox = false;
    }

    public boolean isOff() {
        return mIsOff;
    }

    /**
     * In tap mode the finger's position sets the value directly; otherwise drags change it
     * relative to the previous sample.
     */
    public void setTappable(boolean isTappable) {
        mCanTapInCircle = isTappable;
    }

    public boolean isCanTap() {
        return mCanTapInCircle;
    }

    /**
     * Clamps segments to 1..100 and splits the range. Example: 4 segments give 308 / 4 = 77
     * degrees and 100 / 4 = 25 percent per step. Integer division makes 3 segments 33 percent per
     * step.
     */
    public void setProgressSegments(int segments) {
        if (segments < 1) {
            segments = 1;
        }
        if (segments > 100) {
            segments = 100;
        }
        mProgressAngleStep = mRangAngle / segments;
        mProgressStep = 100 / segments;
    }

    public void setProgressInterval(int interval) {
        mProgressInterval = interval;
    }

    public void setLongPressTime(int time) {
        mLongPressTime = time;
    }

    public void setCircleType(CircleType type) {
        if (mCurrentType != type) {
            mCurrentType = type;
            invalidate();
        }
    }

    public CircleType getCurrentType() {
        return mCurrentType;
    }

    /**
     * The float progress is widened to double.
     */
    public double getProgress() {
        return mProgress;
    }

    /**
     * 100 maps to mHundredPercent; any other value scales linearly, e.g. 50 gives 154 degrees. The
     * value is stored as given, without clamping.
     */
    public void setProgress(float progress) {
        mProgress = progress;
        if (mProgress == 100) {
            mCurrentAngle = mHundredPercent;
        } else {
            mCurrentAngle = (progress / 100 * mRangAngle);
        }
        invalidate();
    }

}
