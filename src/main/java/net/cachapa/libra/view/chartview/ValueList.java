/*
 * Spreads a weight list, plus an optional forecast appended as the final entry, over one slot per
 * day from startDate to the last date. Each slot holds that day's Value or null, and the positions
 * of the nearest days with values before and after (-1 when none), so a day's neighbours are found
 * without searching. While building, it tracks the weight range without the forecast, and the
 * largest weight-to-trend gap, never below 0.5.
 */
package net.cachapa.libra.view.chartview;

import java.util.ArrayList;
import java.util.Iterator;

import net.cachapa.libra.data.StatisticsHelper;
import net.cachapa.libra.data.Value;
import net.cachapa.libra.util.LDate;

public class ValueList {
	protected ValueItem[] valueItems;
	protected int size;
	protected int elements = 0;

	private Value forecastValue;
	private float lowestValue;
	private float highestValue;
	// Highest variance between weight and trend
	private float highestVariance = 0.5f;

	/**
	 * One day's slot; previousPos and nextPos are day positions counted from startDate.
	 */
	protected class ValueItem {
		protected int previousPos;
		protected int nextPos;
		protected Value value;

		public ValueItem(int previousPos, int nextPos, Value value) {
			this.previousPos = previousPos;
			this.nextPos = nextPos;
			this.value = value;
		}
	};

	/**
	 * Values must be ascending by date, on or after startDate and one per day: once the loop has
	 * passed a value's day, that value and every later one are never reached. The forecast is
	 * appended to the caller's list itself.
	 */
	public ValueList(LDate startDate, ArrayList<Value> values, StatisticsHelper.WeightForecast forecast, boolean isMetric) {
		if (values.isEmpty()) {
			// With no values, valueItems stays null and the range getters return 0, so the
			// position lookups cannot be used.
			size = 0;
		} else {
			if (forecast != null) {
				// Add forecast value to end of list for processing
				forecastValue = new Value(forecast.getDate(), forecast.getWeight(), forecast.getWeight());
				values.add(forecastValue);
			}

			// The last date sets the size: values on days 0 and 3 give 4 slots.
			size = startDate.differenceInDays(values.get(values.size() - 1).getDate()) + 1;
			valueItems = new ValueItem[size];

			Iterator<Value> iterator = values.iterator();
			Value value = null;
			int previousPos = -1;
			int nextPos = -1;
			if (iterator.hasNext()) {
				value = iterator.next();
				nextPos = startDate.differenceInDays(value.getDate());
			}
			// Highest/ lowest take the first value in the list, to prevent lowestValue remaining 0
			lowestValue = highestValue = value.getWeight();

			for (int i = 0; i < size; i++) {
				Value nextValue = null;
				ValueItem valueItem;

				// With values on days 0 and 3, slot 0 is (-1, 3, v0), slots 1 and 2 are (0, 3,
				// null) and slot 3 is (0, -1, v3).
				if (i == nextPos) {
					if (iterator.hasNext()) {
						nextValue = iterator.next();
						nextPos = startDate.differenceInDays(nextValue.getDate());
					} else {
						nextPos = -1;
					}

					// The forecast value is left out of the lowest/highest range
					if (forecast != null && i < size - 1 || forecast == null) {
						lowestValue = Math.min(lowestValue, value.getWeight());
						highestValue = Math.max(highestValue, value.getWeight());
					}

					float variance = Math.abs(value.getWeight() - value.getWeightTrend());
					if (variance > highestVariance) {
						highestVariance = variance;
					}

					valueItem = new ValueItem(previousPos, nextPos, value);
					value = nextValue;
					previousPos = i;
				} else {
					// Add all days to valueItems, even the days that don't contain weight data
					valueItem = new ValueItem(previousPos, nextPos, null);
				}

				valueItems[i] = valueItem;
			}

			// The count includes the forecast.
			elements = values.size();
		}
	}

	public int getPosBefore(int posAfter) {
		return valueItems[posAfter].previousPos;
	}

	public int getPosAfter(int posBefore) {
		// Positions past the end read the last slot, whose nextPos is -1.
		posBefore = Math.min(posBefore, size - 1);
		return valueItems[posBefore].nextPos;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public float getLowestValue() {
		return lowestValue;
	}

	public float getHighestValue() {
		return highestValue;
	}

	public float getHighestVariance() {
		return highestVariance;
	}

	public Value getFirstValue() {
		// Null unless the first value falls on startDate.
		return size == 0 ? null : valueItems[0].value;
	}

	public Value getLastValue() {
		return size == 0 ? null : valueItems[size - 1].value;
	}

	public boolean isForecast(int position) {
		// Relies on the forecast filling the last slot.
		return forecastValue != null && position == size - 1;
	}

	public boolean isForecast(Value value) {
		// Matches by date only, so any value on the forecast's day counts.
		return forecastValue != null && value != null && value.getDate().equals(forecastValue.getDate());
	}
}
