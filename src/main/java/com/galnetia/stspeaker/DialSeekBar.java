/*
 * Draws a circular dial: a glowing arc that starts at 128 degrees and sweeps 2.85 degrees per
 * progress point, so progress 100 covers 285 degrees and leaves a gap at the bottom, plus a marker
 * at the arc's end. A touch down near the center records the center and the touch angle. Each
 * later move turns the angle change into a progress step, clamps it to 0 to 100, redraws and
 * notifies the listener, until up or cancel ends the drag. setProcess changes progress without
 * notifying.
 */
package com.galnetia.stspeaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class DialSeekBar extends View {
    private int progress = 50;
    private Rect rect = new Rect();
    private RectF rectf = new RectF();

    private float startAngle = 128;
    private float angleRange = 285;

    /**
     * Density divided by 3 scales the strokes and marker rings, so factor is 1 on a density-3
     * screen and about 0.67 at density 2.
     */
    private float factor;

    public DialSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float idensity = context.getResources().getDisplayMetrics().density;
        Log.i("GALNETIA", "DENSITY: " + idensity);
        this.factor = idensity / 3;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProcess(canvas);
        // drawPoint must run last: drawProcess insets the shared rect and drawPoint resets it to
        // the full bounds, which the distance check in onDial later reads.
        drawPoint(canvas);
    }

    protected void drawPoint(Canvas canvas) {
        getDrawingRect(rect);

        int centerX = rect.centerX();
        int centerY = rect.centerY();

        // The marker rides a circle of radius 0.3 times the width, which lies inside the arc that
        // drawProcess draws.
        float r = (float) (rect.width() * 0.6 / 2);
        int sweetAngle = (int) (2.85 * progress);

        // Canvas angles run clockwise from 3 o'clock; at progress 50 the sweep is (int) 142.5 =
        // 142, so 128 + 142 = 270 puts the marker straight above the center.
        double angle = Math.toRadians(sweetAngle + startAngle);
        int finalX = (int) (r * Math.cos(angle) + centerX);
        int finalY = (int) (r * Math.sin(angle) + centerY);

        Paint rimPaint = new Paint();
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(8);

        // Below progress 2 the marker is grey, otherwise red; each is drawn as four rings going
        // from wide and faint to small and opaque.
        if (progress < 2) {
            rimPaint.setColor(0x11333333);
            canvas.drawCircle(finalX, finalY, 6 * factor, rimPaint);
            rimPaint.setColor(0x33333333);
            canvas.drawCircle(finalX, finalY, 5 * factor, rimPaint);
            rimPaint.setColor(0x55333333);
            canvas.drawCircle(finalX, finalY, 4 * factor, rimPaint);
            rimPaint.setColor(0xFF333333);
            canvas.drawCircle(finalX, finalY, 4, rimPaint);
        } else {
            rimPaint.setColor(0x11FFAAAA);
            canvas.drawCircle(finalX, finalY, 6 * factor, rimPaint);
            rimPaint.setColor(0x33FF8888);
            canvas.drawCircle(finalX, finalY, 5 * factor, rimPaint);
            rimPaint.setColor(0x55FF5555);
            canvas.drawCircle(finalX, finalY, 4 * factor, rimPaint);
            rimPaint.setColor(0xFFFF2222);
            canvas.drawCircle(finalX, finalY, 4, rimPaint);
        }

    }

    protected void drawProcess(Canvas canvas) {

        int sweetAngle = (int) (2.85 * progress);

        getDrawingRect(rect);
        Paint rimPaint = new Paint();
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);

        // Insets each side by 5.5% of the width, e.g. 22 px on a 400 px view, which leaves an arc
        // radius of 178 px.
        int deta = (int) (0.055 * rect.width());
        rect.inset(deta, deta);

        rectf.set(rect);

        rimPaint.setStrokeWidth(12 * factor);
        rimPaint.setColor(0x880006FF);
        canvas.drawArc(rectf, startAngle, sweetAngle, false, rimPaint);

        rimPaint.setStrokeWidth(8 * factor);
        rimPaint.setColor(0xAA0006FF);
        canvas.drawArc(rectf, startAngle, sweetAngle, false, rimPaint);

        rimPaint.setStrokeWidth(4 * factor);
        rimPaint.setColor(0xDD0006FF);
        canvas.drawArc(rectf, startAngle, sweetAngle, false, rimPaint);

        rimPaint.setStrokeWidth(2 * factor);
        rimPaint.setColor(0xFF0006FF);
        canvas.drawArc(rectf, startAngle, sweetAngle, false, rimPaint);

    }

    /**
     * Does no range check; it redraws only on a real change and does not call the listener.
     */
    public void setProcess(int newProcess) {
        if (progress != newProcess) {
            progress = newProcess;
            invalidate();
        }
    }

    public int getProcess() {
        return progress;
    }

    boolean isDialing = false;
    float startDialingX = 0, startDialingY = 0;
    float dialCenterX = 0, dialCenterY = 0;
    int dialStartAngle = 0;

    float dialNewX = 0, dialNewY = 0;
    int startDialProcess = 0;

    private void startDial(MotionEvent event) {
        startDialingX = event.getX();
        startDialingY = event.getY();

        getDrawingRect(rect);
        dialCenterX = rect.centerX();
        dialCenterY = rect.centerY();

        float xPow = startDialingX - dialCenterX;
        float yPow = startDialingY - dialCenterY;
        double distance = Math.sqrt(xPow * xPow + yPow * yPow);

        if (distance > rect.width() * 0.4) {
            // 不是点在滚动条上
            return;
        }
        dialStartAngle = getAngle(startDialingX, startDialingY, dialCenterX, dialCenterY);
        startDialProcess = getProcess();

        // Only a touch that passed the radius test arms dragging; otherwise isDialing stays false
        // and move events are ignored.
        isDialing = true;
    }

    private void stoptDial() {
        isDialing = false;
    }

    private void onDial(MotionEvent event) {
        float newX = event.getX();
        float newY = event.getY();

        if (Math.abs(newX - dialNewX) + Math.abs(newY - dialNewY) < 5) {
            return;
        }

        dialNewX = newX;
        dialNewY = newY;

        float xPow = dialNewX - dialCenterX;
        float yPow = dialNewY - dialCenterY;
        double distance = Math.sqrt(xPow * xPow + yPow * yPow);

        // rect holds the full bounds left by startDial or drawPoint; a move farther than 0.4 of
        // the width from the center is skipped but does not end the drag.
        if (distance > rect.width() * 0.4) {
            // 不是点在滚动条上
            return;
        }

        int newAngle = getAngle(dialNewX, dialNewY, dialCenterX, dialCenterY);
        int deta = newAngle - dialStartAngle;

        if (Math.abs(deta) < 1) {
            return;
        }

        // A jump of more than 90 degrees is taken as crossing 0/360: going from 350 to 10 gives
        // -340, which is corrected to +20.
        if (Math.abs(deta) > 90) {
            // 判断角度压线
            if (deta < 0) { // 从0~360过渡
                deta += 360;
            } else {// 从360~0过渡
                deta -= 360;
            }
        }

        // Adds 20% gain, then converts degrees to progress over the 285 degree range: a 10 degree
        // turn gives 12, then (int) (1200 / 285.0) = 4 points.
        deta = (int) (1.2 * deta);

        int detaProcess = (int) (100.0 * deta / angleRange);
        // Scaled changes of at most 2 degrees give 0 here, e.g. a 2 degree turn becomes (int) 2.4
        // = 2 and then (int) 0.7 = 0.
        if (detaProcess == 0) {
            return;
        }

        // The baseline moves only when a step changes progress, so each delta is measured from the
        // last applied point, not from the touch-down point.
        dialStartAngle = newAngle;
        int newPro = getProcess() + detaProcess;
        if (newPro > 100) {
            newPro = 100;
        } else if (newPro < 0) {
            newPro = 0;
        }

        setProcess(newPro);
        notifyChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startDial(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            stoptDial();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isDialing) {
                onDial(event);
            }
        }
        // Returns true for every event so the view keeps receiving the moves and the up of the
        // gesture.
        return true;
    }

    /**
     * Returns degrees from 0 to 360, measured clockwise from the +x axis with y pointing down, the
     * same convention the canvas arcs use. asin of |dy| / r gives 0 to 90, and the quadrant then
     * maps it, e.g. dx = -10, dy = 10 gives 45, then 180 - 45 = 135.
     */
    private int getAngle(float x, float y, float baseX, float baseY) {
        float xPow = x - baseX;
        float yPow = y - baseY;
        float r = (float) Math.sqrt(xPow * xPow + yPow * yPow);
        double angle = Math.asin(Math.abs(yPow) / r);
        int radiaAngle = (int) Math.toDegrees(angle);
        if (xPow >= 0 && yPow >= 0) { // 第一象限
        } else if (xPow < 0 && yPow >= 0) { // 第二象限
            radiaAngle = 180 - radiaAngle;
        } else if (xPow < 0 && yPow < 0) { // 第三象限
            radiaAngle += 180;
        } else if (xPow >= 0 && yPow < 0) { // 第四象限
            radiaAngle = 360 - radiaAngle;
        }
        return radiaAngle;
    }

    DialSeekBarListener changeListener = null;

    public interface DialSeekBarListener {
        public void onProgressChanged(DialSeekBar seekBar, int progress, boolean fromUser);
    }

    public void setChangeListener(DialSeekBarListener listener) {
        this.changeListener = listener;
    }

    private void notifyChanged() {
        if (changeListener != null) {
            // fromUser is always true because onDial is the only caller.
            changeListener.onProgressChanged(this, progress, true);
        }
    }
}
