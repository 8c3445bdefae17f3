/*
 * Colour picker view that edits a hue, saturation, value triple held in the hsv array. A disc sets
 * hue by angle and saturation by distance from the centre, and a curved band below the disc sets
 * value. onSizeChanged derives the centre, radii and band path from the view size. onDraw rebuilds
 * the disc bitmap from the current value, then draws the band, the hue marker, the value line and,
 * when gap is positive, the value handle. onTouchEvent picks the disc or the band on ACTION_DOWN
 * and updates hsv on down and move events, so onSizeChanged must run before any drawing or touch
 * handling.
 */
package com.ixnenia.smartd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.colorpicker.view.ColorPickerView;

public class DMEColorPicker extends ColorPickerView {
    /* Init touch state */
	private static int STATE_NONE = 0;

    /* Touching at the wheel */
	private static int STATE_HUE = 1;

    /* Touching at the value adjusting handle */
	private static int STATE_VALUE = 2;
	/**
	 * Centre of the disc and band in view pixels, set only by onSizeChanged; drawing and the touch
	 * hit tests both measure from it.
	 */
	private int centerX;
	private int centerY;
	/**
	 * The control the current gesture drives: chosen on ACTION_DOWN, reset to STATE_NONE on
	 * ACTION_UP and kept through ACTION_MOVE.
	 */
	private int touchState = STATE_NONE;

	public DMEColorPicker(Context context) {
		super(context);
	}

	public DMEColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DMEColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected Bitmap createWheelBitmap(int width, int height) {
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int[] colors = new int[13];
		// Brightness is taken from the current value, so the bitmap must be rebuilt whenever
		// hsv[2] changes.
		float[] hsv = { 0, 1, this.hsv[2] };
		for (int i = 0; i < colors.length; i++) {
			// These are twelve hues 30 degrees apart, starting at 180 at the sweep's 0-degree,
			// right-hand position: i=1 gives 210 and i=11 gives 510 % 360 = 150. This matches the
			// touch mapping, where a touch straight right of centre gives atan2 0 + 180 = 180.
			hsv[0] = (i * 30 + 180) % 360;
			colors[i] = Color.HSVToColor(hsv);
		}
		// The last stop repeats the first, so the sweep closes at 0 degrees without a seam.
		colors[12] = colors[0];
		SweepGradient sweep = new SweepGradient(width / 2, height / 2, colors,
				null);
		// Opaque white at the centre fades to transparent at selectorRadius and is drawn over the
		// hue sweep. Colours therefore run from white at the centre to full saturation at the rim,
		// matching the d / selectorRadius saturation that touch handling uses.
		RadialGradient radial = new RadialGradient(width / 2, height / 2,
				selectorRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
		ComposeShader shader = new ComposeShader(sweep, radial,
				PorterDuff.Mode.SRC_OVER);
		bitmapPaint.setShader(shader);
		Canvas c = new Canvas(bm);
		c.drawCircle(width / 2, height / 2, selectorRadius, bitmapPaint);
		return bm;
	}

	@Override
    protected void drawValueHandle(Canvas canvas) {
		// Draw the handle
		double v = (hsv[2] - 0.5f) * Math.PI * 2 / 3 + Math.PI / 2;
		double h = Math.PI / 96;
		double alphaX = (outerRadius + gap) * Math.cos(v + h);
		double alphaY = (outerRadius + gap) * Math.sin(v + h);
		double betaX = (outerRadius + gap) * Math.cos(v - h);
		double betaY = (outerRadius + gap) * Math.sin(v - h);
		double x = outerRadius * Math.cos(v);
		double y = outerRadius * Math.sin(v);

		handlePath.reset();
		handlePath.moveTo((float) x + centerX, (float) y + centerY);
		handlePath.lineTo((float) alphaX + centerX, (float) alphaY + centerY);
		handlePath.lineTo((float) betaX + centerX, (float) betaY + centerY);
		handlePath.lineTo((float) x + centerX, (float) y + centerY);
		// Draws a filled circle in the current colour and then the same circle outlined in black.
		// It is centred on the band's outer edge at angle v, with a radius of half the ring width.
		handlePaint.setColor(Color.HSVToColor(hsv));
		handlePaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle((float) x + centerX, (float) y + centerY,
				(outerRadius - innerRadius) / 2.0F, handlePaint);
		handlePaint.setStyle(Paint.Style.STROKE);
		handlePaint.setStrokeJoin(Paint.Join.ROUND);
		handlePaint.setColor(Color.BLACK);
		canvas.drawCircle((float) x + centerX, (float) y + centerY,
				(outerRadius - innerRadius) / 2.0F, handlePaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on every draw so the disc follows the current value; this replaces the bitmap
		// made in onSizeChanged.
		wheelBitmap = createWheelBitmap(selectorRadius * 2, selectorRadius * 2);
		canvas.drawBitmap(wheelBitmap, centerX - selectorRadius, centerY
				- selectorRadius, null);
		trianglePaint.setColor(Color.HSVToColor(hsv));
		canvas.drawPath(trianglePath, trianglePaint);
		/* Draw the value wheel */
		float[] hsva = { hsv[0], hsv[1], 1.0f };
		float[] hsvb = { hsv[0], hsv[1], 0 };
		// Four evenly spaced stops (dark, bright, dark, bright) at 0, 120, 240 and 360 degrees.
		// gradientMatrix rotates them by 150, so dark lands at 30 degrees and bright at 150, and
		// across the band brightness rises from value 0 at the lower right to value 1 at the lower
		// left.
		SweepGradient sweepGradient = new SweepGradient(centerX, centerY,
				new int[] { Color.HSVToColor(hsvb), Color.HSVToColor(hsva),
						Color.HSVToColor(hsvb), Color.HSVToColor(hsva) }, null);
		sweepGradient.setLocalMatrix(gradientMatrix);
		wheelPaint.setShader(sweepGradient);
		canvas.drawPath(wheelPath, wheelPaint);
		float r = (float) Math.toRadians(hsv[0]);
		// Converts hue and saturation back to a disc point by inverting the touch mapping;
		// negating cos and sin undoes the +180 added there. For example, hue 180 with saturation 1
		// lands selectorRadius to the right of centre.
		int colorPointX = (int) (-Math.cos(r) * hsv[1] * selectorRadius)
				+ centerX;
		int colorPointY = (int) (-Math.sin(r) * hsv[1] * selectorRadius)
				+ centerY;
		{
			// The marker's diameter is 7.5% of selectorRadius, centred on the colour point; with
			// selectorRadius 200 it is a 15-pixel circle.
			float ps = 7.5f / 100;
			int marginX = (int) (colorPointX - selectorRadius * ps / 2);
			int marginY = (int) (colorPointY - selectorRadius * ps / 2);
			markerRect.set(marginX, marginY, marginX
					+ selectorRadius * ps, marginY + selectorRadius * ps);
			canvas.drawOval(markerRect, markerPaint);
		}
		// Grey with brightness 1 - value, so the line stays dark on a bright band and light on a
		// dark one.
		linePaint.setColor(Color.HSVToColor(new float[] { 0, 0,
				1 - hsv[2] }));
		// Maps value 0..1 to screen angles 30..150 degrees, with y pointing down: 0 gives π/6, 0.5
		// gives π/2 (straight down) and 1 gives 5π/6, matching the band's arc.
		double v = (hsv[2] - 0.5f) * Math.PI * 2 / 3 + Math.PI / 2;
		float x = (float) Math.cos(v);
		float y = (float) Math.sin(v);
		canvas.drawLine(centerX + x * innerRadius, centerY + y * innerRadius,
				centerX + x * outerRadius, centerY + y * outerRadius, linePaint);
		// gap is 4% of the width, so it is zero only for views narrower than 25 pixels.
		if (gap > 0) {
			drawValueHandle(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes both sizes from the specs whatever their mode, so the view fills whatever space
		// its parent offers.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		// All spacing is a share of the width. For 1000 by 1200: spacing 50, padding 20, gap 40,
		// ringWidth 100, right 960, outerRadius (1200 - 40 - 40) / 2 = 560. Since 1120 exceeds
		// 960, outerRadius becomes 480, innerRadius 380 and selectorRadius 355, and the centre is
		// (500, 505).
		spacing = 5 * width / 100;
		padding = 2 * width / 100;
		gap = 4 * width / 100;
		ringWidth = 10 * width / 100;
		// right is the usable width (width minus padding on both sides), not a coordinate.
		int left = padding, right = width - left * 2;
		outerRadius = (height - padding * 2 - gap) / 2;
		innerRadius = outerRadius - ringWidth;
		selectorRadius = innerRadius - spacing / 2;
		// When the ring's diameter exceeds the width minus padding, the radii are recomputed from
		// that width instead of the height.
		if (outerRadius * 2 > right) {
			outerRadius = right / 2;
			innerRadius = outerRadius - ringWidth;
			selectorRadius = innerRadius - spacing / 2;
		}
		centerX = width / 2;
		centerY = (height - gap - ringWidth - spacing) / 2;
		outerRect.set(centerX - outerRadius, centerY - outerRadius, centerX
				+ outerRadius, centerY + outerRadius);
		innerRect.set(centerX - innerRadius, centerY - innerRadius, centerX
				+ innerRadius, centerY + innerRadius);
		wheelBitmap = createWheelBitmap(selectorRadius * 2, selectorRadius * 2);
		gradientMatrix = new Matrix();
		gradientMatrix.preRotate(150, centerX, centerY);
		// Outer arc clockwise from 30 to 150 degrees, then the inner arc back, forming the band
		// below the centre. The path is emptied first, so a new size replaces the old band.
		wheelPath.reset();
		wheelPath.arcTo(outerRect, 30, 120);
		wheelPath.arcTo(innerRect, 150, -120);
	}

    /* This method tries to convert touch position
     * to a suitable color value.
     *
	 * @param event
	 * @return if return true, the event is consumed, otherwise, the parent view
	 *         can catch the event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int dx = x - centerX;
		final int dy = y - centerY;
		final double d = Math.sqrt(dx * dx + dy * dy);
		// A touch inside the disc takes priority; the band test below applies only outside it.
		boolean isInCircle = d <= selectorRadius;
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			if (isInCircle) {
				touchState = STATE_HUE;
			} else if (dy > 0 && d >= innerRadius && d <= outerRadius + gap) {
				// |dx/dy| ≤ tan 60° accepts points within 60 degrees of straight down, i.e. screen
				// angles 30 to 150, which is the band's arc; dy > 0 keeps the divisor positive.
				// The radial test reaches outerRadius + gap, so touches on the handle beyond the
				// band also count.
				double m = Math.abs(1.0 * dx / dy);
                /* n = tan(phi) where phi is 60 deg */
				double n = Math.tan(Math.PI / 3);
				if (m <= n) {
					touchState = STATE_VALUE;
				}
			} else {
				touchState = STATE_NONE;
				return false;
			}
			break;
		}
		// Ends the gesture and consumes the event without changing the colour.
		case MotionEvent.ACTION_UP: {
			touchState = STATE_NONE;
			return true;
		}
		// Falls through to the update below, using the state chosen at ACTION_DOWN.
		case MotionEvent.ACTION_MOVE: {
			break;
		}
		// Other actions, such as ACTION_CANCEL, are not consumed and leave touchState as it is.
		default:
			return false;
		}
		if (touchState == STATE_HUE) {
			if (isInCircle) {
				// atan2 yields -180..180 degrees, so adding 180 gives a hue of 0..360; dx > 0 with
				// dy = 0 gives 180, the disc's first stop.
				hsv[0] = (float) (Math.toDegrees(Math.atan2(dy, dx)) + 180);
				hsv[1] = Math.max(0f,
						Math.min(1f, (float) (d / selectorRadius)));
				invalidate();
			} else {
				// A hue drag that leaves the disc keeps tracking the angle, with saturation pinned
				// at 1.
				hsv[0] = (float) (Math.toDegrees(Math.atan2(dy, dx)) + 180);
				hsv[1] = 1f;
				invalidate();
			}
		} else if (touchState == STATE_VALUE) {
			/* Drag in the value area below the center */
			if (dy > 0) {
                /* n = tan(phi) where phi is 60 deg */
				double m = Math.abs(1.0 * dx / dy);
				double n = Math.tan(Math.PI / 3);
				if (m <= n) {
					// atan2(dx, dy) is the angle from straight down, positive to the right. dx = 0
					// gives 1 - (π/3)/(2π/3) = 0.5; π/3 to the right gives 0; π/3 to the left
					// gives 1.
					hsv[2] = (float) (1 - ((Math.atan2(dx, dy) + Math.PI / 3) / (Math.PI * 2 / 3)));
					invalidate();
				} else {
					// Beyond 60 degrees the value clamps to the nearer end: 0 right of centre, 1
					// left of it. Drags above the centre (dy ≤ 0) leave the value unchanged.
					if (1.0 * dx / dy > 0) {
						hsv[2] = 0;
						invalidate();
					} else {
						hsv[2] = 1;
						invalidate();
					}
				}

			}
		}
		// Down and move events that reach this point are consumed even when hsv did not change.
		return true;
	}
}
