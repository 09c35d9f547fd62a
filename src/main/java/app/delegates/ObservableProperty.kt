/*
 * Holds one value of type V for property delegation, and calls the overridable beforeChange hook
 * with the property before each new value is stored.
 */
package app.delegates

import kotlin.reflect.KProperty

internal abstract class ObservableProperty<V>(
    private var value: V,
)  {
    // Called before a new value is stored.
    open fun beforeChange(property: KProperty<*>) {}

    fun getValue(property: KProperty<*>): V {
        return this.value
    }

    fun setValue(newValue: V, property: KProperty<*>) {
       beforeChange(property)
        this.value = newValue
    }
}
