/*
 * Shortcuts for property delegation, for example var volume by prefs.intPreference("volume", 50).
 */
package app.ui

import android.content.SharedPreferences

fun SharedPreferences.intPreference(key: String, defaultValue: Int) =
    IntPreferenceDelegate(this, key, defaultValue)

fun SharedPreferences.stringPreference(key: String, defaultValue: String) =
    StringPreferenceDelegate(this, key, defaultValue)

@JvmName("intPreferenceOf")
fun intPreference(preferences: SharedPreferences, key: String, defaultValue: Int) =
    IntPreferenceDelegate(preferences, key, defaultValue)

@JvmName("stringPreferenceOf")
fun stringPreference(preferences: SharedPreferences, key: String, defaultValue: String) =
    StringPreferenceDelegate(preferences, key, defaultValue)
