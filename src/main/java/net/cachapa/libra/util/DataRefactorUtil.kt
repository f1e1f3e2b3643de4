/*
 * Merges separate weight, fat and log entry lists into Value objects keyed by timestamp, keeping
 * the weight order.
 */
package net.cachapa.libra.util

import net.cachapa.libra.business.entity.Value
import net.cachapa.libra.data.LogEntry
import net.cachapa.libra.data.ValueEntry

class DataRefactorUtil {
    companion object {
        fun toValues(
            weightEntries: List<ValueEntry>,
            fatEntries: List<ValueEntry>? = null,
            logEntries: List<LogEntry>? = null
        ): List<Value> {
            val values = LinkedHashMap<Long, Value>(weightEntries.size)
            weightEntries.forEach {
                values[it.timestamp] = Value(it.timestamp, it.value.toFloat())
            }
            // Fat and comment entries attach only to an existing weight timestamp, and the rest
            // are dropped. A later duplicate timestamp overwrites an earlier one.
            fatEntries?.forEach {
                values[it.timestamp]?.fat = it.value.toFloat()
            }
            logEntries?.forEach {
                values[it.timestamp]?.comment = it.value
            }
            return values.values.toList()
        }
    }
}
