/*
 * Persists key-value pairs in a private SharedPreferences file named by the caller. Every write
 * goes through commit, so the change is on disk when the method returns. The Long and Boolean
 * getters return null for absent keys instead of a default.
 */
package net.cachapa.libra.data.util

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("ApplySharedPref")
class AndroidStore(
    context: Context,
    name: String
) : Store {
    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun clear() {
        prefs.edit().clear().commit()
    }

    override fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    override fun delete(key: String) {
        prefs.edit().remove(key).commit()
    }

    override fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).commit()
    }

    override fun getString(key: String): String? {
        return prefs.getString(key, null)
    }

    override fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).commit()
    }

    override fun getLong(key: String): Long? {
        // Checking contains first separates a stored 0 from a missing key, which returns null.
        return if (!contains(key)) null else prefs.getLong(key, 0)
    }

    override fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).commit()
    }

    override fun getBoolean(key: String): Boolean? {
        return if (!contains(key)) null else prefs.getBoolean(key, false)
    }
}
