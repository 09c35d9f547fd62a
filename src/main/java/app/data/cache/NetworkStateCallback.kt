/*
 * Reacts to network loss by passing MainActivityRunnable, built with code 2 and the activity, to
 * runOnUiThread, since network callbacks arrive off the main thread; a network becoming available
 * does nothing.
 */
package app.data.cache

import android.net.ConnectivityManager
import android.net.Network
import com.tv.qsmart.screen.main.MainActivity
import com.tv.qsmart.screen.main.MainActivityRunnable

class NetworkStateCallback : ConnectivityManager.NetworkCallback {

    // 保存Activity的引用
    @JvmField val activity: MainActivity

    companion object {
        const val lostEventCode = 0
    }

    constructor(activity: MainActivity) : super() {
        this.activity = activity
    }

    override fun onAvailable(network: Network) {
    }

    override fun onLost(network: Network) {
        // 在主线程处理网络断开
        activity.runOnUiThread(MainActivityRunnable(
            2,
            activity)
        )
    }
}
