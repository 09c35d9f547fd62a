/*
 * Backs an Int property with a SharedPreferences key. Each read queries the preferences and
 * returns defaultValue when the key is absent; each write is applied asynchronously.
 */
package app.ui

import android.content.SharedPreferences
import kotlin.reflect.KProperty

class IntPreferenceDelegate(
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValue: Int
) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Int {
        return preferences.getInt(key, defaultValue)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }
}
