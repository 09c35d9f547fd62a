package app.delegates

import y6.j_2

internal abstract class ObservableProperty<V>(
    private var value: V,
)  {
    // Called before a new value is stored.
    open fun beforeChange(property: j_2<*>) {}

    fun getValue(property: j_2<*>): V {
        return this.value
    }

    fun setValue(newValue: V, property: j_2<*>) {
       // beforeChange sees the old value, which is still stored.
       beforeChange(property)
        this.value = newValue
    }
}
