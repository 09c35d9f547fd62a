package app.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Process-wide scope for background refreshes that must outlive the screen that started them. */
object QueueFactory {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
