package com.galnetia.pulsea66.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnetia.pulsea66.util.AppSession;
import com.galnetia.stspeaker.R;

/**
 * Color wheel control. The layout has three parts: the color palette, the selector mark
 * and the function (on/off) button in the center.
 */
public class ColorPickerView extends RelativeLayout {
    /**
     * The palette image view
     */
    private ImageView imageView;
    /**
     * Selector mark view
     */
    private ImageView selector;
    /**
     * Palette drawable
     */
    @Nullable
    private Drawable imageViewDrawable;
    /**
     * Selector mark drawable
     */
    private Drawable selectorDrawable;
    /**
     * Function button view
     */
    private ImageView onOff ;
    /**
     * Function button state {true: enabled; false: disabled}
     */
    private boolean onOffState;
    /**
     * Counts move events; while sliding, the color callback only fires on every third move
     */
    private long setColorTimes=0;
    /**
     * Palette drawable for the disabled state
     */
    private Drawable imageViewDrawableOff;
    /**
     * Function button drawable
     */
    private Drawable onOffDrawable;
    /**
     * Selected color value
     */
    private int selectedColor;
    /**
     * Selector coordinates
     */
    private Point selectedPoint;
    /**
     * Callback for clicks on the function button
     */
    private OnOffClickListener onOffClickListener;
    /**
     * Callback for color selection changes
     */
    @Nullable
    protected ColorListener mColorListener;

    /**
     * Only the constructors taking attributes build the child views. With this one, imageView,
     * selector and onOff stay null.
     */
    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getAttrs must run before onCreate, because onCreate decides which child views get
        // drawables from the values getAttrs reads.
        init();
        getAttrs(attrs);
        onCreate();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        getAttrs(attrs);
        onCreate();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        getAttrs(attrs);
        onCreate();
    }

    /**
     * Waits for the first layout pass, since the measured width and height of the
     * child views are only known after it
     */
    private void init() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes onFirstLayout run only once.
                // removeGlobalOnLayoutListener is the name used before Jelly Bean.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);

                onFirstLayout();
            }
        });
    }
    /**
     * Places the selector once the layout is known and registers the touch listener
     */
    private void onFirstLayout() {
        selectedPoint = new Point(getMeasuredWidth() / 2, getMeasuredHeight() / 2);

        // Saved selector position
        Point point=AppSession.getSelectorXAndY(getContext() );

        // -1 in either coordinate means no saved position. A touch is then simulated at the
        // horizontal center, 30dp from the top; at density 2 on a 600px-wide view, that is (300,
        // 60).
        if(point.x == -1 || point.y == -1) {
            // Action 1 is ACTION_UP, so the up branch of onTouchReceived places the selector and
            // fires the color listener at once.
            onTouchReceived(MotionEvent.obtain( System.currentTimeMillis(), System.currentTimeMillis()+ 100L, 1,
                    getMeasuredWidth()/2, dip2px(getContext(),30), 0));
        } else {
            android.util.Log.w("0000000000A", point.x +"      "+ point.y );
            // The saved point is the selector's top-left (what the color listener reports), so
            // the touch is replayed at the selector's centre.
            onTouchReceived( MotionEvent.obtain( System.currentTimeMillis(),  System.currentTimeMillis()+ 100L, 1,
                    point.x + selector.getMeasuredWidth() / 2, point.y + selector.getMeasuredHeight() / 2, 0));
        }

        // User touches are only accepted after the initial selector placement.
        loadListeners();
    }

    /**
     *   Get custom control in the xml file declared attributes
     * @param attrs attributes collection
     */
    private void getAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.colorpicker);
        try {
            // Indices 0 to 3 follow the attribute order in R.styleable.colorpicker: palette,
            // selector, button, disabled palette.
            if (typedArray.hasValue(0)) {
                imageViewDrawable = typedArray.getDrawable(0);
            }
            if (typedArray.hasValue(1)) {
                selectorDrawable = typedArray.getDrawable(1);
            }
            if (typedArray.hasValue(2)) {
                onOffDrawable = typedArray.getDrawable(2);
            }
            if (typedArray.hasValue(3)) {
                imageViewDrawableOff = typedArray.getDrawable(3);
            }
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Creates the child views
     */
    private void onCreate() {
        imageView = new ImageView(getContext());
        // The bitmap always comes from R.drawable.palette. The palette attribute only decides
        // whether it is shown; without it, getColorFromBitmap always returns 0.
        if (imageViewDrawable != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.palette);
            bitmap.getDensity();
            bitmap.getHeight();

            float hh = dip2px(getContext(), 250);// Here set a high 250
            float ww = dip2px(getContext(), 250);// Set the width is 250
            imageView.setImageBitmap(bitmap);
            imageView.setMinimumHeight((int) hh);
            imageView.setMinimumWidth((int) ww);
            bitmap = ((BitmapDrawable)(imageView.getDrawable())).getBitmap();
            bitmap.getWidth();
            bitmap.getHeight();
        }
        // Center the palette image
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageViewParams.addRule(CENTER_IN_PARENT);
        // Children are drawn in the order they are added, so the selector sits above the button
        // and the button above the palette.
        addView(imageView, imageViewParams);
        // Control function button
        onOff=new ImageView(getContext());
        // onOff is created even without a drawable, so the click listener and the measured widths
        // in onTouchReceived never hit null. Without a drawable it is never added and measures 0.
        if (onOffDrawable != null){
            onOff.setImageDrawable(onOffDrawable);
            float ww = dip2px(getContext(), 100);// The width of the button
			float hh = dip2px(getContext(), 100);
            onOff.setMinimumWidth((int)ww );
            onOff.setMinimumHeight((int)hh );
            onOff.setMaxHeight(dip2px(getContext(), 125));//Picture breadth
            onOff.setMaxWidth(dip2px(getContext(), 125));//Picture length
            RelativeLayout.LayoutParams onoffParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            onoffParams.addRule(CENTER_IN_PARENT);
            addView(onOff,onoffParams);
        }
         // Selector mark
        selector= new ImageView(getContext());
        if (selectorDrawable != null) {
            selector.setImageDrawable(selectorDrawable);
			float ww = dip2px(getContext(), 20);// The width of the mark
			float hh = dip2px(getContext(), 20);
            selector.setMinimumWidth((int)ww );
            selector.setMinimumHeight((int)hh );
            selector.setMaxHeight(dip2px(getContext(), 30));//Picture breadth
            selector.setMaxWidth(dip2px(getContext(), 30));//Picture length
            selector.setAdjustViewBounds(true);
            RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Vertical centering is only the start; setX/setY later move the selector to the
            // touched point.
            thumbParams.addRule(CENTER_VERTICAL);
            addView(selector, thumbParams);
        }
        // Function button monitor
        onOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onOffClickListener != null)
                {
                    onOffClickListener.onOffcllick();
                }
            }
        });
    }

    /**
     * Switches the palette between its enabled and disabled look
     * @param isOn  whether the function is enabled
     */
    public void setOnOffState(boolean isOn){
        if (isOn){
            selector.setVisibility(View.VISIBLE);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.palette);
            imageView.setImageBitmap(bitmap);
        }else{
            selector.setVisibility(View.INVISIBLE);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.palette_off);
            imageView.setImageBitmap(bitmap);
        }
        // onOffState gates all touch handling. It starts false, so touches are ignored until
        // setOnOffState(true).
        onOffState = isOn;
    }

    /**
     * Sets the listener called when the function button is clicked
     * @param onOffClickListener function button listener
     */
    public void setonOffClickListener(OnOffClickListener onOffClickListener){
        this.onOffClickListener = onOffClickListener;
    }
    private void loadListeners() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false on ACTION_DOWN while off means no MOVE or UP events follow for
                // that gesture.
                boolean resalt = false;
                if (onOffState) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            selector.setPressed(true);
                            resalt = onTouchReceived(event);
                            break;
                        case MotionEvent.ACTION_UP:
                            selector.setPressed(false);
                            resalt = onTouchReceived(event);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            selector.setPressed(true);
                            resalt = onTouchReceived(event);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                        default:

                            selector.setPressed(false);
                            break;
                    }
                }
                return resalt;
            }
        });
    }
	
    /**
     * Sliding / click control processing
     *
     * @param event ACTION_MOVE {Sliding}; ACTION_DOWN {Have been pressed}; ACTION_UP {Raised}
     * @return always true
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean onTouchReceived(@NonNull MotionEvent event) {

        // DOWN and UP report every accepted point; MOVE reports are thinned out below.
        if ( event.getAction() == MotionEvent.ACTION_UP  || event.getAction() == MotionEvent.ACTION_DOWN) {
            Point p = new Point (( int) event.getX(), ( int) event.getY());
            // The color is read before the ring check, so selectedColor changes even when the
            // selector stays put.
            selectedColor=getColorFromBitmap( p.x, p.y);

            // Palette center in this view's coordinates.
            Point circleCoordinate = new Point((int)(imageView.getX()+imageView.getMeasuredWidth()/2),(int) (imageView.getY()+imageView.getMeasuredHeight()/2));
            // Example: palette 500px, button 200px, selector 40px. The distance must satisfy d -
            // 20 >= 100 and d + 20 <= 250, so 120 to 230.
            int relativeDistance = (int)(Math.sqrt(Math.pow(circleCoordinate.x - p.x,2)+Math.pow(circleCoordinate.y-p.y,2)));
            // Only move the selector while it stays inside the ring between the button and the palette edge
            if(relativeDistance - selector.getMeasuredWidth()/2 >= onOff.getMeasuredWidth()/2&&
                    selector.getMeasuredWidth()/2 + relativeDistance <= imageView.getMeasuredWidth()/2 ){
                selector.setX(p.x - selector.getMeasuredWidth() / 2);
                selector.setY(p.y - selector.getMeasuredHeight() / 2);
                fireColorListener(selectedColor,(int)selector.getX(),(int)selector.getY());
            }

        }else if(event.getAction() == MotionEvent.ACTION_MOVE ){
            // The counter is never reset and also counts moves outside the ring, so gestures share
            // one sequence.
            setColorTimes++;
            Point p = new Point (( int) event.getX(), ( int) event.getY());
            selectedColor=getColorFromBitmap( p.x, p.y);

            Point circleCoordinate = new Point((int)(imageView.getX()+imageView.getMeasuredWidth()/2),(int) (imageView.getY()+imageView.getMeasuredHeight()/2));
            int relativeDistance = (int)(Math.sqrt(Math.pow(circleCoordinate.x - p.x,2)+Math.pow(circleCoordinate.y-p.y,2)));
            if(relativeDistance - selector.getMeasuredWidth()/2 >= onOff.getMeasuredWidth()/2&&
                    selector.getMeasuredWidth()/2 + relativeDistance <= imageView.getMeasuredWidth()/2 ){
                selector.setX(p.x - selector.getMeasuredWidth() / 2);
                selector.setY(p.y - selector.getMeasuredHeight() / 2);
                // Fires on moves 3, 6, 9 and so on.
                if(setColorTimes%3==0){
                    fireColorListener(selectedColor,(int)selector.getX(),(int)selector.getY());
                }
            }
        }
        return true;
    }

    /**
     * Get the palette color at the touched coordinates
     * @param x X coordinate
     * @param y Y coordinate
     * @return Colour values
     */
    private int getColorFromBitmap(float x, float y) {
        int pixel = 0;
        if (imageViewDrawable == null) {
            // asserts that we have a bitmap drawn in the drawable
            // if not just return 0
        } else {
            Log.d("Andy","get clor x "+x+" y:"+y);
            // create a matrix for the manipulation
            Matrix invertMatrix = new Matrix();
            // get the current matrix out
            imageView.getImageMatrix().invert(invertMatrix);
            // create a vector array to hold the mapped values
            float[] mappedPoints = new float[] { x - imageView.getLeft(), y - imageView.getTop() };
            // map the coordinates, thus getting were on the bitmap we really touched
            invertMatrix.mapPoints(mappedPoints);
            // The strict > 0 excludes row 0 and column 0 of the bitmap.
            if ((imageView.getDrawable() != null)
                    && (imageView.getDrawable() instanceof BitmapDrawable) && (mappedPoints[0] > 0) &&
                    ( mappedPoints[1] > 0)&&( mappedPoints[0] < imageView.getDrawable().getIntrinsicWidth() ) &&
                    ( mappedPoints[1] < imageView.getDrawable().getIntrinsicHeight())) {
                // make sure that the coordinates are within the drawn bitmap
                // call invalidate to ensure redraw
                invalidate();
                int xTemp = (int)mappedPoints[0];
                int yTemp = (int)mappedPoints[1];
                Bitmap bitmap=((BitmapDrawable)(imageView.getDrawable())).getBitmap();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // pull coordinates outside the bitmap back inside it
                if (xTemp > width || yTemp > height) {
                    if (xTemp > width) {
                        xTemp = (int) (width / 2.75);
                    }
                    if (yTemp > height) {
                        yTemp = (int) (height / 2.75);
                    }
                    if (xTemp > width) {
                        xTemp = (int) x;
                    }
                    if (yTemp > height) {
                        yTemp = (int) y;
                    }
                }
                // finally get the pixel color
                pixel = ((BitmapDrawable)(imageView.getDrawable())).getBitmap().getPixel(xTemp,yTemp);
            }
        }
        return pixel;
    }

    /**
     * Callback for clicks on the function button
     */
    public interface OnOffClickListener{
        /**
         * Called after the function button is clicked
         */
        void onOffcllick();
    }
    public interface ColorListener {
        /**
         * Called when the selected color changes
         * @param rgb selected color as RGB values
         * @param x selector X coordinate
         * @param y selector Y coordinate
         */
        void onColorSelected(int rgb[],int x,int y);
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Reports the selected color to the color listener
     */
    private void fireColorListener(int color,int x,int y) {
        // The listener gets only R, G and B; alpha is dropped.
        if (mColorListener != null) {
            mColorListener.onColorSelected(getColorRGB(color),x,y );
        }
    }

    /**
     * Sets the listener called when the selected color changes
     * @param colorListener color callback interface
     */
    public void setColorListener(@Nullable ColorListener colorListener) {
        mColorListener = colorListener;
    }

    /**
     * Get the currently selected color
     * @return Color values
     */

    public int getColor() {
        return selectedColor;
    }

    /**
     * Selected color as a hex string
     * @return hex representation of the selected color
     */
    public String getColorHtml() {
        // Alpha is masked off and the result always has six digits: 0xFF00FF80 gives "00FF80".
        return String.format("%06X", 0xFFFFFF & selectedColor);
    }

    /**
     * Splits a color into its RGB components, each in the [0,255] interval
     * @param colorValue original value
     * @return RGB format
     */
    public int[] getColorRGB(int colorValue) {
        int[] rgb = new int[3];
        // Masking drops alpha and the hex round trip keeps the value. Example: 0xFF3366CC gives
        // {51, 102, 204}.
        int color = (int) Long.parseLong(String.format("%06X", 0xFFFFFF & colorValue), 16);
        rgb[0] = (color >> 16) & 0xFF; // R
        rgb[1] = (color >> 8) & 0xFF; // G
        rgb[2] = (color >> 0) & 0xFF; // B
        return rgb;
    }
    /**
     * Set the selector coordinates
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setSelectorPoint(int x,int y) {
        // x and y are the selector's top-left corner, the same values ColorListener reports. The
        // color is read at that same point, not at the selector's center.
        selector.setX(x);
        selector.setY(y);
        selectedPoint= new Point (x,y);
        selectedColor=getColorFromBitmap(x, y);
        fireColorListener(getColor(),x,y );
    }
    /**
     * Set the palette drawable
     */
    public void setPaletteDrawable(Drawable drawable) {
        // imageViewDrawable is not updated here, so color lookup still depends on the palette
        // attribute. setOnOffState later replaces this drawable.
        imageView.setImageDrawable(drawable);
    }
    /**
     * Set the selector drawable
     */
    public void setSelectorDrawable(Drawable drawable) {
        selector.setImageDrawable(drawable);
    }
    /**
     * Converts dp to pixels
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The +0.5 rounds to the nearest pixel: 30dp at density 2.625 is 78.75, which becomes 79.
        return (int) (dpValue * scale + 0.5f);
    }
}
