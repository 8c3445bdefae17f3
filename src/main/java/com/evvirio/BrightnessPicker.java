/*
 * A custom view that paints a fan-shaped quarter wedge over the upper part of its area. The wedge
 * is filled with a radial gradient running from startColor at the bottom centre to endColor
 * further out. Each draw renders into a fresh offscreen bitmap sized from the dimensions saved in
 * onSizeChanged, then copies that bitmap onto the view canvas. Colours come from styled attributes
 * or the setters, which trigger a redraw. The value is only stored and returned; touches are
 * consumed but do not change it.
 */
package com.evvirio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixnenia.smartd.R;

public class BrightnessPicker extends View {

    /**
     * onDraw depends on width and height, which are only filled in by onSizeChanged.
     */
    private int range = 100, minValue = 0, value = 0, width, height;
    private boolean sized = false;
    private int startColor, endColor;

    public BrightnessPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrightnessPicker, 0, 0);

        try {
            // Indexes 0 and 1 are the styleable's first two attributes. Missing ones default to
            // opaque black and opaque white, and the finally block recycles the array even if a
            // lookup throws.
            startColor = a.getColor(0, 0xff000000);
            endColor = a.getColor(1, 0xffffffff);
        } finally {
            a.recycle();
        }
    }

    public int getValue(){
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.getClipBounds();

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bmp);

        // For a 400x200 view, the gradient is centred at (200,200) with radius 200. It reaches
        // endColor exactly at the top centre, and CLAMP holds endColor beyond that radius.
        Shader radialGradient = new RadialGradient(width / 2, height, Math.min(height, width), startColor, endColor, Shader.TileMode.CLAMP);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setShader(radialGradient);


        Xfermode xfer = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        Paint p = new Paint();
        p.setXfermode(xfer);

        // Making the rectangle twice the view height puts the oval's centre on the bottom edge.
        // For 400x200, the oval is 0,0 to 400,400 and its centre is (200,200).
        float left = 0, right = bitmapCanvas.getWidth(), top = 0, bottom = bitmapCanvas.getHeight()*2;
        RectF rectF = new RectF(left, top, right, bottom);
        // Angles run clockwise from three o'clock, so 225 to 315 degrees spans the top quarter.
        // useCenter closes the arc to the oval centre, which gives the fan shape.
        float startAngle = 225, sweepAngle = 90;

        bitmapCanvas.drawArc(rectF, startAngle, sweepAngle, true, paint);

        canvas.drawBitmap(bmp, 0, 0, new Paint());
    }

    @Override
    protected void onSizeChanged(int w, int h, int old_w, int old_h){
        width = w;
        height = h;
        super.onSizeChanged(w, h, old_w, old_h);
        sized = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            // Down and move return true so the view keeps getting the rest of the gesture. Every
            // other action goes to the default View handling.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int x = (int)event.getX();
                int y = (int)event.getY();
                // touch coordinates are not used yet
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setValue(int value){
        this.value = value;
    }

    public void setStartColor(int color){
        this.startColor = color;

        // Without invalidate the old colour would stay on screen until some unrelated redraw
        // happened.
        invalidate();
        requestLayout();
    }

    public void setEndColor(int color){
        this.endColor = color;

        invalidate();
        requestLayout();
    }
}
