/*
 * Wraps SharedPreferences supplied by a subclass with typed getters and setters. Each write opens
 * its own editor and commits with apply, which saves asynchronously.
 */
package app.certificate

import android.content.SharedPreferences

abstract class PreferenceStore {
    protected abstract fun getPreferences(): SharedPreferences

    fun putString(key: String, value: String) {
        with(getPreferences().edit()) {
            putString(key, value)
            apply()
        }
    }

    /**
     * A missing key yields an empty string rather than null, so an absent key and a stored empty
     * value look the same.
     */
    fun getString(key: String): String? =
        getPreferences().getString(key, "")

    fun putLong(key: String, value: Long){
        with(getPreferences().edit()) {
            putLong(key, value)
            apply()
        }
    }

    /**
     * A missing key reads as 0, the same as a stored zero, and getInt below behaves the same way.
     */
    fun getLong(key: String): Long =
        getPreferences().getLong(key,0)

    fun putBoolean(key: String, value: Boolean){
        with(getPreferences().edit()) {
            putBoolean(key,value)
            apply()
        }
    }
    fun getBoolean(key: String, initialValue: Boolean): Boolean =
        getPreferences().getBoolean(key, initialValue)

    fun putInt(key: String, value: Int){
        with(getPreferences().edit()) {
            putInt(key,value)
            apply()
        }
    }
    fun getInt(key: String): Int =
        getPreferences().getInt(key, 0)

    fun remove(key: String){
        with(getPreferences().edit()){
            remove(key)
            apply()
        }
    }
}
