/*
 * Supplies java.util.Random by returning whatever its private RandomStore's get() yields.
 */
package app.random

import java.util.Random

class RandomProvider : CastAdapter() {
    private val implStorage = RandomStore()
    override fun getRandom(): Random = implStorage.get()
}
