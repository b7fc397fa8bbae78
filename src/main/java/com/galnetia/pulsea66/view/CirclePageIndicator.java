/*
 * Draws a row of outlined circles, one for each page in the bound ViewPager's adapter, and one
 * filled circle on the current page. setViewPager refuses a pager that has no adapter. It
 * registers this view as the pager's page-change listener. The scroll, select and scroll-state
 * callbacks update mCurrentPage, mPageOffset and mScrollState, ask for a redraw, and then pass
 * each event on to the optional mListener. onMeasure and onDraw both read the page count from the
 * adapter, so size and drawing depend on the pager bound at that time.
 */
package com.galnetia.pulsea66.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of the bound ViewPager, the current page's filled. With snap on, the filled
 * circle jumps to a page only once it is selected; otherwise it follows the scroll.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private int mScrollState;
    private float mPageOffset;
    private boolean mSnap;
    private float mRadius;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp, and the outline stroke is a third of it. At density 2 that gives an
        // 8 px radius and a stroke of about 2.67 px.
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaintPage.setStyle(Paint.Style.STROKE);
        mPaintPage.setStrokeWidth(mRadius / 3);
        mPaintPage.setColor(Color.GRAY);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.DKGRAY);
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager returns early, so this view is never added twice as its
        // listener.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Without snap, the filled circle follows the drag: the page being left becomes
        // mCurrentPage and positionOffset shifts the circle in onDraw. With snap, only
        // onPageSelected moves it.
        if (!mSnap) {
            mCurrentPage = position;
        }
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Without snap, a selection during a drag or settle is left to onPageScrolled, which
        // tracks the scroll. A selection is applied here only while the pager is idle.
        if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPageOffset = 0;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = mViewPager == null ? 0 : mViewPager.getAdapter().getCount();
        // Each circle takes one diameter and each gap one radius. For example, 3 pages at radius 8
        // give 48 + 16 + 1 = 65 px, plus the horizontal padding.
        int wanted = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + (count - 1) * mRadius + 1);
        int height = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float spacing = mRadius * 3;
        // Circle centres are spaced 3 radii apart and the row is centred in the view's width. For
        // example, width 65, 3 pages and spacing 24 give a first centre at (65 - 48) / 2 = 8.5.
        float left = (getWidth() - (count - 1) * spacing) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, cy, mRadius, mPaintPage);
        }
        // With an offset of 0.5 and a spacing of 24, the filled circle sits 12 px past the current
        // page, halfway to the next one.
        float shift = mSnap ? 0 : mPageOffset * spacing;
        canvas.drawCircle(left + mCurrentPage * spacing + shift, cy, mRadius, mPaintFill);
    }
}
