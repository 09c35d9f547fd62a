package conscrypt

import java.io.IOException
import java.util.Objects
import javax.net.ssl.SSLSocket

/**
 * Matches sockets whose class lives under [packagePrefix] and builds adapters for them.
 * [packagePrefix] also serves as the separator in [appendJoined].
 */
class ConscryptSocketAdapter @JvmOverloads constructor(val packagePrefix: String = "com.google.android.gms.org.conscrypt") : q9.i_2.a_2 {
    /**
     * The trailing dot restricts matches to classes inside the package, not to a sibling package
     * whose name merely begins with the prefix.
     */
    override fun a(
        socket: SSLSocket
    ): Boolean = socket.javaClass.name.startsWith("$packagePrefix.", false)

    override fun b(
        socket: SSLSocket
    ): q9.j_2 {
        var openSslSocket: Class<*> = socket.javaClass
        // Matched by simple name, so any package's OpenSSLSocketImpl counts; running past the root
        // class throws instead of looping.
        while (openSslSocket.simpleName != "OpenSSLSocketImpl") {
            openSslSocket = openSslSocket.superclass
                ?: throw AssertionError("No OpenSSLSocketImpl superclass of socket of type ${socket.javaClass}")
        }

        return q9.e(openSslSocket)
    }

    /** Appends every remaining element of [iterator], separated by [packagePrefix]. */
    fun appendJoined(builder: StringBuilder, iterator: Iterator<*>) {
        try {
            if (iterator.hasNext()) {
                builder.append(toCharSequence(iterator.next()))
                while (iterator.hasNext()) {
                    builder.append(packagePrefix as CharSequence)
                    builder.append(toCharSequence(iterator.next()))
                }
            }
        } catch (e: IOException) {
            throw AssertionError(e)
        }
    }

    fun toCharSequence(o: Any?): CharSequence {
        // A null element fails here with NullPointerException.
        Objects.requireNonNull(o)
        return if (o is CharSequence) o else o.toString()
    }
}
