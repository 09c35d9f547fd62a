/*
 * Used as an OkHttp deferred socket adapter factory. It claims SSL sockets whose class is in the
 * packagePrefix package, then wraps them in an AndroidSocketAdapter bound to the OpenSSLSocketImpl
 * class in their hierarchy. It also offers a joining helper that uses packagePrefix as the
 * separator.
 */
package conscrypt

import java.io.IOException
import java.util.Objects
import javax.net.ssl.SSLSocket
import okhttp3.internal.platform.android.AndroidSocketAdapter
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter

/**
 * Matches sockets whose class lives under [packagePrefix] and builds adapters for them.
 * [packagePrefix] also serves as the separator in [appendJoined].
 */
class ConscryptSocketAdapter @JvmOverloads constructor(val packagePrefix: String = "com.google.android.gms.org.conscrypt") : DeferredSocketAdapter.Factory {
    override fun matchesSocket(
        socket: SSLSocket
    ): Boolean = socket.javaClass.name.startsWith("$packagePrefix.", false)

    override fun create(
        socket: SSLSocket
    ): SocketAdapter {
        var openSslSocket: Class<*> = socket.javaClass
        // The loop walks up superclasses by simple name. Reaching Object, whose superclass is
        // null, throws AssertionError.
        while (openSslSocket.simpleName != "OpenSSLSocketImpl") {
            openSslSocket = openSslSocket.superclass
                ?: throw AssertionError("No OpenSSLSocketImpl superclass of socket of type ${socket.javaClass}")
        }

        @Suppress("UNCHECKED_CAST")
        return AndroidSocketAdapter(openSslSocket as Class<in SSLSocket>)
    }

    /** Appends every remaining element of [iterator], separated by [packagePrefix]. */
    fun appendJoined(builder: StringBuilder, iterator: Iterator<*>) {
        try {
            if (iterator.hasNext()) {
                // The first element has no separator before it, so the elements x and y are joined
                // as x, then packagePrefix, then y.
                builder.append(toCharSequence(iterator.next()))
                while (iterator.hasNext()) {
                    builder.append(packagePrefix as CharSequence)
                    builder.append(toCharSequence(iterator.next()))
                }
            }
        } catch (e: IOException) {
            // Any IOException from the appends is rethrown as AssertionError.
            throw AssertionError(e)
        }
    }

    fun toCharSequence(o: Any?): CharSequence {
        // A null element throws NullPointerException here. A non-CharSequence element is appended
        // using its toString().
        Objects.requireNonNull(o)
        return if (o is CharSequence) o else o.toString()
    }
}
