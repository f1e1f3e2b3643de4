/*
 * Timestamped value holder: entries sort by timestamp alone, but equality and hashing also use the
 * value, so same-time entries compare as 0 yet can be unequal.
 */
package net.cachapa.libra.data

import java.util.Date

abstract class Entry<T>(val timestamp: Long, val value: T) : Comparable<Entry<T>> {
    override fun compareTo(other: Entry<T>) = when {
        timestamp < other.timestamp -> -1
        timestamp == other.timestamp -> 0
        else -> 1
    }

    override fun equals(other: Any?) = other is Entry<*> && timestamp == other.timestamp && value == other.value

    override fun hashCode() = timestamp.hashCode() * 31 + value.hashCode()

    override fun toString() = "${Date(timestamp)} $value"
}
