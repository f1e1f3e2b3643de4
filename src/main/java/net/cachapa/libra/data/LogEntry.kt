/*
 * A timestamped text entry, ordered and compared as any Entry.
 */
package net.cachapa.libra.data

class LogEntry(
    timestamp: Long,
    value: String
) : Entry<String>(timestamp, value)
