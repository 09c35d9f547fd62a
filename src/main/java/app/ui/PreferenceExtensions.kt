/*
 * Shortcuts for property delegation, for example var volume by prefs.intPreference("volume", 50).
 */
package app.ui

import android.content.SharedPreferences

fun SharedPreferences.intPreference(key: String, defaultValue: Int) =
    IntPreferenceDelegate(this, key, defaultValue)

fun SharedPreferences.stringPreference(key: String, defaultValue: String) =
    StringPreferenceDelegate(this, key, defaultValue)
