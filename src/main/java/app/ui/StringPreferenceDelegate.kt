/*
 * Backs a String property with a SharedPreferences key that is read on every access and written
 * with apply.
 */
package app.ui

import android.content.SharedPreferences
import kotlin.reflect.KProperty

class StringPreferenceDelegate(
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValue: String
) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): String {
        // getString is declared nullable, so the elvis operator keeps the non-null String return
        // type.
        return preferences.getString(key, defaultValue) ?: defaultValue
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
