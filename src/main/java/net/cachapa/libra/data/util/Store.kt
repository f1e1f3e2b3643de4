/*
 * Declares a small typed key-value store: string, long and boolean put and get pairs, plus
 * clearing everything, testing whether a key exists and deleting a single key.
 */
package net.cachapa.libra.data.util

/**
 * A small key-value store. Getters return null for an absent key.
 */
interface Store {
    fun clear()
    fun contains(key: String): Boolean
    fun delete(key: String)
    fun putString(key: String, value: String)
    fun getString(key: String): String?
    fun putLong(key: String, value: Long)
    fun getLong(key: String): Long?
    fun putBoolean(key: String, value: Boolean)
    fun getBoolean(key: String): Boolean?
}
