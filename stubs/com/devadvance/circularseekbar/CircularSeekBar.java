/*
 * Stand-in for devadvance's CircularSeekBar, which is not served: a ring whose progress follows the
 * angle of a touch, measured clockwise from the top, drawn as a circle centred in the view in its ring,
 * progress and pointer colours.
 */
package com.devadvance.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircularSeekBar extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int max = 100;
    private int progress;
    private boolean touchEnabled = true;
    private OnCircularSeekBarChangeListener listener;

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    /**
     * Attributes in attrs, such as max or colours, are ignored in this stub, unlike the library,
     * which reads them from XML.
     */
    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(0xFF9E9E9E);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(0xFF3F51B5);
        pointerPaint.setColor(0xFF3F51B5);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(max, value));
        if (value != progress) {
            progress = value;
            if (listener != null) listener.onProgressChanged(this, progress, fromUser);
            invalidate();
        }
    }

    public void setIsTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        circlePaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        ring.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        canvas.drawArc(ring, 0, 360, false, circlePaint);
        float sweep = 360f * progress / max;
        canvas.drawArc(ring, -90, sweep, false, progressPaint);
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle((float) (ring.centerX() + ring.width() / 2 * Math.cos(angle)),
                (float) (ring.centerY() + ring.height() / 2 * Math.sin(angle)), stroke, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return false;
        double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        int value = (int) Math.round((degrees < 0 ? degrees + 360 : degrees) / 360 * max);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // As a seek bar does, the drag stays with the ring rather than a scrolling parent.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                setProgress(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(value, true);
                return true;
            case MotionEvent.ACTION_UP:
                setProgress(value, true);
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
