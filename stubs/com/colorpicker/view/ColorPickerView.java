/*
 * Stand-in for the colour wheel view that DMEColorPicker extends, a library that is not served:
 * a hue and saturation disc sized from the view, the colour held as HSV, a touch on the disc picks it.
 */
package com.colorpicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    protected final float[] hsv = {0f, 0f, 1f};
    protected int padding, spacing, gap, ringWidth, outerRadius, innerRadius, selectorRadius;
    protected Bitmap wheelBitmap;
    protected Matrix gradientMatrix = new Matrix();
    protected final Path wheelPath = new Path(), trianglePath = new Path(), handlePath = new Path();
    protected final RectF outerRect = new RectF(), innerRect = new RectF(), markerRect = new RectF();
    protected final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG), wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG), handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG), linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(4);
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    /** Draws the disc of hues, saturation growing from the centre. */
    protected Bitmap createWheelBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        float[] point = {0f, 0f, hsv[2]};
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = x - width / 2.0, dy = y - height / 2.0, d = Math.sqrt(dx * dx + dy * dy);
                if (d <= selectorRadius) {
                    point[0] = (float) (Math.toDegrees(Math.atan2(dy, dx)) + 180);
                    point[1] = (float) (d / selectorRadius);
                    bitmap.setPixel(x, y, Color.HSVToColor(point));
                }
            }
        }
        return bitmap;
    }

    /** Marks the value on the ring around the disc. */
    protected void drawValueHandle(Canvas canvas) {
        handlePaint.setColor(getColor());
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f - outerRadius, (outerRadius - innerRadius) / 2f, handlePaint);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        int size = Math.min(width, height);
        padding = 2 * size / 100;
        spacing = 5 * size / 100;
        ringWidth = 10 * size / 100;
        outerRadius = size / 2 - padding;
        innerRadius = outerRadius - ringWidth;
        selectorRadius = innerRadius - spacing / 2;
        wheelBitmap = createWheelBitmap(selectorRadius * 2, selectorRadius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (wheelBitmap != null) {
            canvas.drawBitmap(wheelBitmap, getWidth() / 2f - selectorRadius, getHeight() / 2f - selectorRadius, null);
        }
        drawValueHandle(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double dx = event.getX() - getWidth() / 2.0, dy = event.getY() - getHeight() / 2.0;
        double d = Math.sqrt(dx * dx + dy * dy);
        if (d > selectorRadius) return false;
        hsv[0] = (float) (Math.toDegrees(Math.atan2(dy, dx)) + 180);
        hsv[1] = (float) (d / selectorRadius);
        invalidate();
        return true;
    }
}
