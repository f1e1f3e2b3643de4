/*
 * Builds a round marker bitmap by drawing five points on top of each other at the centre. Each
 * paint uses a round cap, so drawPoint paints a disc whose diameter is the stroke width. The
 * layers, in order: a translucent white disc with a black shadow below it, an opaque white disc of
 * the same size, a smaller disc in the given colour, then two translucent colour discs whose
 * shadows fall upward in black and downward in white. With size 20, the bitmap is 24 px square and
 * centred at 12, with the white discs 20 px across, the colour disc 12 px and the top dots 10 px.
 */
package net.cachapa.libra.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class FloaterFactory {
    public static Bitmap createFloater(int size, int color) {
        // Sizes
        float dotSize = size * 0.5f;
        float innerDotSize = size * 0.6f;
        // The 4 extra pixels leave a margin for the shadow layers around a disc of diameter size.
        int imageSize = size + 4;

        Paint whiteOuter = new Paint();
        whiteOuter.setStrokeCap(Paint.Cap.ROUND);
        whiteOuter.setAntiAlias(true);
        whiteOuter.setColor(Color.WHITE);
        whiteOuter.setStrokeWidth(size);
        whiteOuter.setShadowLayer(1f, 0, 1f, Color.BLACK);
        whiteOuter.setAlpha(200);

        Paint whiteInner = new Paint();
        whiteInner.setStrokeCap(Paint.Cap.ROUND);
        whiteInner.setAntiAlias(true);
        whiteInner.setColor(Color.WHITE);
        whiteInner.setStrokeWidth(size);

        // This copy keeps whiteInner's round cap and anti-aliasing and changes only the colour and
        // width.
        Paint primaryDark = new Paint(whiteInner);
        primaryDark.setColor(color);
        primaryDark.setStrokeWidth(innerDotSize);

        Paint shadowDot = new Paint();
        shadowDot.setStrokeCap(Paint.Cap.ROUND);
        shadowDot.setAntiAlias(true);
        shadowDot.setColor(color);
        shadowDot.setStrokeWidth(dotSize);
        shadowDot.setShadowLayer(0.5f, 0, -1f, Color.BLACK);
        shadowDot.setAlpha(180);
        
        Paint highlightDot = new Paint();
        highlightDot.setStrokeCap(Paint.Cap.ROUND);
        highlightDot.setAntiAlias(true);
        highlightDot.setColor(color);
        highlightDot.setStrokeWidth(dotSize);
        highlightDot.setShadowLayer(0.5f, 0, 1f, Color.WHITE);
        highlightDot.setAlpha(180);
        
        Bitmap floater = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(floater);

        // getWidth() / 2 is integer division, so an odd width such as 25 gives a centre of 12.
        float center = floater.getWidth() / 2;
        c.drawPoint(center, center, whiteOuter);
        // Drawn at the same width over the 200-alpha halo, this disc repaints the centre in opaque
        // white, leaving only the halo's shadow showing beyond it.
        c.drawPoint(center, center, whiteInner);
        c.drawPoint(center, center, primaryDark);
        c.drawPoint(center, center, shadowDot);
        c.drawPoint(center, center, highlightDot);

        return floater;
    }
}
