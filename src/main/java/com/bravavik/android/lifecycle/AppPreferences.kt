/*
 * Wraps one private SharedPreferences file with typed getters and setters, flag helpers and
 * Gson-backed object storage; AppContext must be initialized first.
 */
package com.bravavik.android.lifecycle

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson

object AppPreferences {

    const val USER_PROTOCOL_KEY = "user-protocol"

    fun getPrefs(): SharedPreferences = AppContext.application
        .getSharedPreferences("mhels-main", Context.MODE_PRIVATE)

    fun getLong(key: String, defaultValue: Long = 0): Long {
        return getPrefs().getLong(key, defaultValue)
    }

    fun putLong(key: String, value: Long = 0) {
        getPrefs().edit { putLong(key, value) }
    }

    /**
     * Returns the default whenever getString yields null.
     */
    fun getString(key: String, defaultValue: String = ""): String = getPrefs()
        .getString(key, defaultValue) ?: defaultValue

    fun getStringOrNull(key: String, defaultValue: String? = null): String? = getPrefs()
        .getString(key, defaultValue)

    fun putString(key: String, value: String? = null) {
        getPrefs().edit { putString(key, value) }
    }

    fun setFlag(key: String) = putString(key, FLAG_VALUE)

    /**
     * A flag counts as set only when the stored string equals FLAG_VALUE; an absent key reads as
     * the default and fails.
     */
    fun hasFlag(key: String) = getString(key) == FLAG_VALUE

    /**
     * Returns null both when the key is absent and when parsing throws, so callers cannot tell the
     * two cases apart.
     */
    fun <T : Any> getObject(key: String, cls: Class<T>): T? {
        val text = getStringOrNull(key) ?: return null
        return try {
            Gson().fromJson(text, cls)
        } catch (e: Exception) {
            null
        }
    }

    fun <T> setObject(key: String, value: T) {
        putString(key, Gson().toJson(value))
    }

    private const val FLAG_VALUE = "1"
}
