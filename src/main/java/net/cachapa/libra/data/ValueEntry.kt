/*
 * A timestamped float reading, open so TrendEntry can add a trend.
 */
package net.cachapa.libra.data

open class ValueEntry(
    timestamp: Long,
    value: Float
) : Entry<Float>(timestamp, value)
