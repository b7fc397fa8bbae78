/*
 * A TextView that, after its normal drawing, paints a fixed string resource rotated by -98
 * degrees, wrapped with a StaticLayout. The wrap width comes from the screen height minus the
 * arrow image's height, so the text runs along the rotated axis.
 */
package com.galnetia.stspeaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.galnetia.pulsea66.util.Util;
import com.galnetia.stspeaker.R;

public class GuideZxingContentTextView extends TextView{
	public GuideZxingContentTextView(Context context) {			
		super(context);	
		init(context);
	}
	public GuideZxingContentTextView(Context context, AttributeSet attrs) {			
		super(context,attrs);	
		init(context);
	}

	public GuideZxingContentTextView(Context context, AttributeSet attrs, int defStyle) {			
		super(context,attrs,defStyle);	
		init(context);
	}
	private String mTitle = null;
	int mGuideHeight;
	private void init(Context context){
		mTitle = context.getResources().getString(R.string.three_content);

		mGuideHeight = getContext().getResources().getDrawable(R.drawable.guide_arr1_p).getIntrinsicHeight();
	}
	/**
	 * Returns null for zh_CN, which leaves the paint's default typeface in place.
	 */
	public Typeface setFontFormat(Context context) {
		Typeface typeface = null;
		if(!"zh_CN".equals(context.getResources().getConfiguration().locale.toString())){
			typeface = Util.getTypeface(context);	
		}
		return typeface;
	}

	/**
	 * Rotates about (x, y), then lays out the text with width y - mGuideHeight; with the y passed
	 * by onDraw this is the screen height minus twice the arrow height. The rotation is undone
	 * afterwards, but the translation is not.
	 */
	void drawText(Canvas canvas, String text, float x, float y, TextPaint paint, float angle) {
		if (angle != 0) {
			canvas.rotate(angle, x, y);
		}
		StaticLayout layout = new StaticLayout(text, paint, (int) y- mGuideHeight,
				Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		canvas.translate(x, y);
		layout.draw(canvas);
		if (angle != 0) {
			canvas.rotate(-angle, x, y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		int vWidth = getWidth();
		TextPaint paint = new TextPaint();		
		// Metrics are read before the text size is set, so fs reflects the paint's default size.
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float fs = Math.abs(fontMetrics.top - fontMetrics.bottom);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(getResources().getDimension(R.dimen.guide_nomal));
		if(setFontFormat(getContext())!=null){
			paint.setTypeface(setFontFormat(getContext()));
		}		
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);	        
		// The text's origin is the view's horizontal centre plus half a line height, one arrow
		// height above the screen bottom.
		drawText(canvas, mTitle, (vWidth/2 + fs/2), height - mGuideHeight , paint, -98);					
	}
}
