/*
 * Holds one chart sample as a long x and a mutable float y.
 */
package com.solralor.buffalochart.util;

import com.solralor.buffalochart.base.Series;

public class Point implements Series.PointBase {
	private long x;
	private float y;

	public Point(long x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * A single value is its own range, so min and max both return y.
	 */
	@Override
	public float getMaxY() {
		return y;
	}

	@Override
	public float getMinY() {
		return y;
	}
	
	@Override
	public long getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
