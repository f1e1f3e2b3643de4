/*
 * A float reading that carries a trend, which starts equal to the reading and is moved toward it
 * from a previous entry by calculateTrend.
 */
package net.cachapa.libra.data

import android.text.format.DateUtils
import kotlin.math.exp

class TrendEntry(
    timestamp: Long,
    value: Float,
    trend: Float = value
) : ValueEntry(timestamp, value) {

    var trend = trend
        private set

    // Exponential smoothing over the elapsed time, measured in days
    fun calculateTrend(prevEntry: TrendEntry, smoothingDays: Int) {
        val durationMillis = (timestamp - prevEntry.timestamp)
        // The weight is 1 - e^(-elapsed / smoothingDays days): entries one day apart with
        // smoothingDays 10 give about 0.095, while 0 sets the weight to 1, so trend equals value.
        val smoothing = if (smoothingDays == 0) 1f else (1.0 - exp(-durationMillis.toDouble() / (smoothingDays * DateUtils.DAY_IN_MILLIS.toDouble()))).toFloat()
        trend = prevEntry.trend + smoothing * (value - prevEntry.trend)
    }

    override fun equals(other: Any?) =
        other is TrendEntry
                && super.equals(other)
                && trend == other.trend

    override fun hashCode() = super.hashCode() * 31 + trend.hashCode()

    override fun toString() = "${super.toString()} ($trend)"
}
