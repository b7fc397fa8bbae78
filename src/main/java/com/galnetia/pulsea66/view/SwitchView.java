/*
 * Draws a two-state toggle and flips it on each click. onClick inverts mOpened through
 * setSwitchStatus, which stores the flag and calls invalidate, and then passes the new value to
 * the listener if one is set. onMeasure asks for 52 by 30 density-independent pixels unless the
 * parent's spec limits it, and onDraw paints the track and thumb from the current flag, so a state
 * change reaches the screen only through that invalidate.
 */
package com.galnetia.pulsea66.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A tap flips it and reports the new
 * state to the listener; setSwitchStatus only shows a state and reports nothing.
 */
public class SwitchView extends View implements View.OnClickListener {
    private static final int COLOR_ON = Color.parseColor("#4CAF50");
    private static final int COLOR_OFF = Color.parseColor("#BDBDBD");

    /**
     * Read by onDraw for both the track colour and the side the thumb sits on; written only
     * through setSwitchStatus.
     */
    private boolean mOpened = false;
    private OnSwitchChangeListener mListener;
    /**
     * Reused on every draw; onDraw sets its colour twice per pass, so the white for the thumb must
     * come after the track is drawn.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(this);
    }

    public void setSwitchStatus(boolean open) {
        mOpened = open;
        invalidate();
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The flag is flipped before the listener runs, so the listener gets the new value: false
        // becomes true and onSwitchChanged(true) is called.
        setSwitchStatus(!mOpened);
        if (mListener != null) {
            mListener.onSwitchChanged(mOpened);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the wanted size unless the spec is exact or sets a smaller limit; at
        // density 2 this asks for 104 by 60 pixels.
        int width = resolveSize((int) (52 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // The track is at most 1.8 times as wide as it is tall and starts at the left edge: with
        // h=60 a 104-pixel view gives w=104, and a 200-pixel view is capped at 108.
        float w = Math.min(getWidth(), h * 1.8f);
        float radius = h / 2;
        mPaint.setColor(mOpened ? COLOR_ON : COLOR_OFF);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        // The thumb centre is one radius in from the end that matches the state, with 80% of that
        // radius; for h=60 it has radius 24 at x=30 when off, or at w-30 when on.
        float cx = mOpened ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius * 0.8f, mPaint);
    }

    public interface OnSwitchChangeListener {
        void onSwitchChanged(boolean open);
    }
}
