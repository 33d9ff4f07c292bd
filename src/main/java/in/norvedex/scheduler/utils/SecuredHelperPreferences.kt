/*
 * Wraps an encrypted preference file named "helper_preferences" in one lazily created,
 * process-wide instance with typed save and get methods. Each save opens an editor and commits
 * with apply(). Getters return fixed defaults for a missing key: null for String, 0 for Long, -1
 * for Int, 0 for Float and false for Boolean. The context passed to the first get call builds the
 * instance, and contexts passed to later calls are ignored.
 */
package `in`.norvedex.scheduler.utils

import android.content.Context

import com.securepreferences.SecurePreferences

class SecuredHelperPreferences private constructor(context: Context) {

    /**
     * The cast to String? picks the constructor overload that takes a password string.
     */
    private val mSharedPreferences = SecurePreferences(context, null as String?, PREFERENCE_NAME)

    fun saveString(key: String, value: String) {
        val editor = mSharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun saveInt(key: String, value: Int) {
        val editor = mSharedPreferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun saveLong(key: String, value: Long) {
        val editor = mSharedPreferences.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun saveBoolean(key: String, value: Boolean) {
        val editor = mSharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun saveFloat(key: String, value: Float) {
        val editor = mSharedPreferences.edit()
        editor.putFloat(key, value)
        editor.apply()
    }

    fun clear() {
        val editor = mSharedPreferences.edit()
        editor.clear()
        editor.apply()
    }

    fun getString(key: String): String? {
        return mSharedPreferences.getString(key, null)
    }

    fun getLong(key: String): Long {
        return mSharedPreferences.getLong(key, 0)
    }

    fun getInt(key: String): Int {
        return mSharedPreferences.getInt(key, -1)
    }

    /**
     * Reads the stored float and widens it to Double, returning 0.0 when the key is absent.
     */
    fun getFloat(key: String): Double {
        return mSharedPreferences.getFloat(key, 0f).toDouble()
    }

    fun getBoolean(key: String): Boolean {
        return mSharedPreferences.getBoolean(key, false)
    }

    companion object {

        private const val PREFERENCE_NAME = "helper_preferences"
        private var instance: SecuredHelperPreferences? = null

        /**
         * Creates the instance on the first call and returns the same one on every later call.
         */
        fun get(context: Context): SecuredHelperPreferences {
            if (instance == null)
                instance = SecuredHelperPreferences(context)
            return instance!!
        }
    }
}
