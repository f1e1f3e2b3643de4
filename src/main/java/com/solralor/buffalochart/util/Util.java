package com.solralor.buffalochart.util;

public class Util {

	/** Returns the y value at x3 on the line through (x1, y1) and (x2, y2). */
	public static float trigonometry(double x1, double y1, double x2, double y2,
			double x3) {
		// x1 must differ from x2. For (0, 0) and (2, 4), x3 = 1 gives 2.
		return (float) ((y2 - y1) / (x2 - x1) * (x3 - x1) + y1);
	}
}
