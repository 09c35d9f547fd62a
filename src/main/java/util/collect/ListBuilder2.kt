/*
 * The constructor that runs fixes mode and the storage held: 1 is an ArrayList, 2 is a String, and
 * 3 is a TimedPool. Any other mode passed to the two-int constructor holds a main-thread Handler.
 * spread, add2, size2 and toArray2 cast storage to ArrayList, so they work only in mode 1 and
 * throw ClassCastException otherwise. toString returns the stored text only in mode 2.
 */
package util.collect

import android.os.Build
import android.os.Handler
import android.os.Looper
import pool.TimedPool
import schedule.Scheduler
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.TimeUnit

// Holds a list being built, a string, a pool or a main-thread handler, selected by [mode].
class ListBuilder2 {
    var mode: Int
    val storage: Any

    constructor(capacity: Int) {
        mode = 1
        storage = ArrayList<Any>(capacity)
    }

    constructor(storage: String) {
        mode = 2
        this.storage = storage
    }

    /**
     * Mode 3 builds a pool on Scheduler.DEFAULT with minutes, and any other mode gets the
     * main-thread handler.
     */
    constructor(mode: Int, value: Int) {
        this.mode = mode
        storage = if (mode == 3)
            TimedPool(Scheduler.DEFAULT, TimeUnit.MINUTES)
        else
            mainHandler()
    }

    constructor(callOptions: TimedPool) {
        mode = 3
        storage = callOptions
    }

    /**
     * Delegates to the TimedPool constructor, so the mode is 3.
     */
    constructor(unit: TimeUnit) : this(TimedPool(Scheduler.DEFAULT, unit))

    /**
     * Appends every element of an array, collection, iterable or iterator, and ignores null. Any
     * other type throws. Collection is tested before Iterable so that collections go through a
     * single bulk add.
     */
    fun spread(value: Any?) {
        if (value == null)
            return
        val list = storage as ArrayList<Any?>
        when (value) {
            is Array<*> -> {
                val size = value.size
                if (size != 0) {
                    // Capacity is grown once for the whole array, and an empty array changes
                    // nothing.
                    list.ensureCapacity(list.size + size)
                    list.addAll(value.asList())
                }
            }
            is Collection<*> -> list += value as MutableCollection<Any?>
            is Iterable<*> -> for (item in value)
                list.add(item)
            is Iterator<*> -> while (value.hasNext())
                list.add(value.next())
            else -> throw UnsupportedOperationException("Don't know how to spread " + value.javaClass)
        }
    }

    override fun toString(): String =
        if (mode == 2) storage as String else super.toString()

    fun add2(value: Any?) {
        (storage as ArrayList<Any?>).add(value)
    }

    fun size2(): Int {
        return (storage as ArrayList<*>).size
    }

    fun toArray2(array: Array<Any?>): Array<Any?> {
        return (storage as ArrayList<Any?>).toArray(array)
    }

    companion object {
        /**
         * Returns an asynchronous `Handler` on the main thread `Looper`, falling back to a plain
         * `Handler` when the asynchronous constructor cannot be reached.
         */
        private fun mainHandler(): Handler {
            val looper: Looper = Looper.getMainLooper()
            // API 28 and later offer createAsync directly. Earlier levels reach the three-argument
            // constructor by reflection and pass true as its last argument.
            return if (Build.VERSION.SDK_INT >= 28) {
                Handler.createAsync(looper)
            } else try {
                Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                )
                        .newInstance(looper, null, true)
            } catch (e: IllegalAccessException) {
                // If the constructor cannot be found, accessed or instantiated, this falls back to
                // an ordinary handler on the same looper.
                Handler(looper)
            } catch (e: InstantiationException) {
                Handler(looper)
            } catch (e: NoSuchMethodException) {
                Handler(looper)
            } catch (e: InvocationTargetException) {
                // Unwraps a throw from inside the constructor. A RuntimeException or Error cause
                // is rethrown as it is; any other cause is wrapped in RuntimeException.
                val cause: Throwable? =
                        e.cause
                if (cause is RuntimeException) {
                    throw cause
                }
                if (cause is Error) {
                    throw cause
                }
                throw RuntimeException(cause)
            }
        }
    }
}
