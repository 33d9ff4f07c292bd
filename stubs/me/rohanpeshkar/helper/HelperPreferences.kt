/*
 * Stand-in for the helper library's preferences (not served): plain SharedPreferences.
 */
package me.rohanpeshkar.helper

import android.content.Context

class HelperPreferences private constructor(context: Context) {

    private val preferences = context.getSharedPreferences("helper", Context.MODE_PRIVATE)

    fun saveString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun getString(key: String): String? = preferences.getString(key, null)

    fun saveLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    fun getLong(key: String): Long = preferences.getLong(key, 0)

    fun saveBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    companion object {
        fun get(context: Context) = HelperPreferences(context)
    }
}
