/*
 * Preference keys and typed save and read helpers, each working on the default SharedPreferences
 * for the given Context, so a value saved here is read back by the overload of the same type with
 * the same key.
 */
package com.jalletra.dirvercontacts.data

import android.content.Context
import androidx.preference.PreferenceManager

const val USER_PHONE_KEY = "user_phone_number"
const val USER_COUNTRY_CODE_KEY = "USER_COUNTRY_CODE_KEY"
const val USER_FIRST_TIME = "first_time"
const val SERVICES_STATE_RUNING = "SERVICES_STATE_RUNING"
const val LOGIN_COUNT = "LOGIN_COUNT"

fun Context.saveToSharedPreference(key: String, value: Boolean) {
    PreferenceManager.getDefaultSharedPreferences(this)
        .edit()
        .apply {
            putBoolean(key, value)
            // apply() updates the in-memory values at once and writes them to disk in the
            // background, reporting no success or failure.
            apply()
        }
}

fun Context.saveToSharedPreference(key: String, value: String) {
    PreferenceManager.getDefaultSharedPreferences(this)
        .edit()
        .apply {
            putString(key, value)
            apply()
        }
}

fun Context.saveToSharedPreference(key: String, value: Int) {
    PreferenceManager.getDefaultSharedPreferences(this)
        .edit()
        .apply {
            putInt(key, value)
            apply()
        }
}

fun Context.getSavedFromSharedPreference(key: String, defaultValue: String): String {
    return PreferenceManager.getDefaultSharedPreferences(this)
        .getString(key, defaultValue) ?: defaultValue
}

fun Context.getSavedFromSharedPreference(key: String, defaultValue: Boolean): Boolean {
    return PreferenceManager.getDefaultSharedPreferences(this)
        .getBoolean(key, defaultValue)
}

fun Context.getSavedFromSharedPreference(key: String, defaultValue: Int): Int {
    // Reading a key that holds another type, such as a String stored under LOGIN_COUNT, throws
    // ClassCastException.
    return PreferenceManager.getDefaultSharedPreferences(this)
        .getInt(key, defaultValue)
}
