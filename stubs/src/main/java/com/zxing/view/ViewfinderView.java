/*
 * Stand-in for the app-embedded camera scanner's viewfinder (com.zxing.view.ViewfinderView), which
 * is not served in the form the code calls. It draws the scanning frame: a centred square of
 * 60 % of the view's shorter side; getRect() gives that square for GuideViewLayout.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ViewfinderView extends View {
    private final Paint paint = new Paint();

    public ViewfinderView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
    }

    /** The scanning frame in this view's coordinates. */
    public Rect getRect() {
        int side = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.argb(0x60, 0, 0, 0));
        canvas.drawRect(getRect(), paint);
    }
}
