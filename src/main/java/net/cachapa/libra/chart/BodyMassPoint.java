/*
 * Holds one body-mass sample: the timestamp is the chart's x, and the y extent spans both masses
 * so the chart's range fits the lean line and the total line.
 */
package net.cachapa.libra.chart;

import com.solralor.buffalochart.base.Series;

public class BodyMassPoint implements Series.PointBase {
	public static final int UNDEFINED = -1;

	private long timestamp;
	private float leanMass, totalMass;

	public BodyMassPoint(long timestamp, float leanMass, float totalMass) {
		this.timestamp = timestamp;
		this.leanMass = leanMass;
		this.totalMass = totalMass;
	}

	public float getLeanMass() {
		return leanMass;
	}

	@Override
	public float getMaxY() {
		// For example, a lean mass of 60 and a total mass of 75 give a max of 75 and a min of 60.
		return Math.max(leanMass, totalMass);
	}

	@Override
	public float getMinY() {
		return Math.min(leanMass, totalMass);
	}

	public float getTotalMass() {
		return totalMass;
	}

	@Override
	public long getX() {
		return timestamp;
	}

}
