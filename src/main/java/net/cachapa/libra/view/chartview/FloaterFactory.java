/*
 * Paints a round marker bitmap in a given colour by stacking five round-capped points at its
 * centre, since a round-capped point of stroke width w draws a disc of diameter w. From the bottom
 * up, the layers are a white disc with a dark shadow, an opaque white disc, a coloured disc at 60%
 * of size, and two 50% coloured layers. The last two carry a dark shadow above and a light one
 * below for a bevel.
 */
package net.cachapa.libra.view.chartview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class FloaterFactory {
	private static final int COLOR_OUTER_RING = 0xFFFFFFFF;
	public static final int COLOR_FLOATER_GOOD = 0xFF99CC00;
	public static final int COLOR_FLOATER_NEUTRAL = 0xFFFFB300;
	public static final int COLOR_FLOATER_BAD = 0xFFCC0000;

	public static Bitmap createFloater(float size, int color) {
		float floaterInnerSize = 0.6f * size;
		float floaterInnerBevelSize = 0.5f * size;
		// Four extra pixels leave room for the shadow: size 20 gives a 24 px square with centre
		// 12, a 12 px coloured core and 10 px bevels.
		int floaterBitmapSize = (int) (4 + size);

		Paint shadowPaint = new Paint();
		shadowPaint.setStrokeCap(Paint.Cap.ROUND);
		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(COLOR_OUTER_RING);
		shadowPaint.setStrokeWidth(size);
		shadowPaint.setShadowLayer(1, 0, 1, 0xFF000000);
		// setAlpha comes after setColor, so the white ring ends at 200 of 255.
		shadowPaint.setAlpha(200);

		Paint floaterPaint = new Paint();
		floaterPaint.setStrokeCap(Paint.Cap.ROUND);
		floaterPaint.setAntiAlias(true);
		floaterPaint.setColor(COLOR_OUTER_RING);
		floaterPaint.setStrokeWidth(size);

		Paint innerFloaterPaint = new Paint(floaterPaint);
		innerFloaterPaint.setColor(color);
		innerFloaterPaint.setStrokeWidth(floaterInnerSize);

		Paint innerTopBevelPaint = new Paint();
		innerTopBevelPaint.setStrokeCap(Paint.Cap.ROUND);
		innerTopBevelPaint.setAntiAlias(true);
		innerTopBevelPaint.setColor(color);
		innerTopBevelPaint.setStrokeWidth(floaterInnerBevelSize);
		innerTopBevelPaint.setShadowLayer(0.5f, 0, -1, 0xFF000000);
		innerTopBevelPaint.setAlpha(180);

		Paint innerBottomBevelPaint = new Paint();
		innerBottomBevelPaint.setStrokeCap(Paint.Cap.ROUND);
		innerBottomBevelPaint.setAntiAlias(true);
		innerBottomBevelPaint.setColor(color);
		innerBottomBevelPaint.setStrokeWidth(floaterInnerBevelSize);
		innerBottomBevelPaint.setShadowLayer(0.5f, 0, 1, 0xFFFFFFFF);
		innerBottomBevelPaint.setAlpha(180);

		Bitmap floaterBitmap = Bitmap.createBitmap(floaterBitmapSize, floaterBitmapSize, Bitmap.Config.ARGB_8888);

		Canvas floaterCanvas = new Canvas(floaterBitmap);
		// Integer division: an odd width such as 25 puts the centre at 12.
		float floaterOffset = floaterBitmap.getWidth() / 2;
		// Order matters, because each layer paints over the one before.
		floaterCanvas.drawPoint(floaterOffset, floaterOffset, shadowPaint);
		floaterCanvas.drawPoint(floaterOffset, floaterOffset, floaterPaint);
		floaterCanvas.drawPoint(floaterOffset, floaterOffset, innerFloaterPaint);
		floaterCanvas.drawPoint(floaterOffset, floaterOffset, innerTopBevelPaint);
		floaterCanvas.drawPoint(floaterOffset, floaterOffset, innerBottomBevelPaint);

		return floaterBitmap;
	}
}
