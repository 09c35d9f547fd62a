/*
 * An X509TrustManager that passes every client and server check, and the accepted issuer list,
 * straight to the platform's default trust manager, which is built lazily on first use.
 */
package app.ui

import java.security.KeyStore
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class TrustAllManager : X509TrustManager {
    private val delegate: X509TrustManager by lazy { platformTrustManager() }

    override fun checkClientTrusted(chain: Array<java.security.cert.X509Certificate>, authType: String) {
        delegate.checkClientTrusted(chain, authType)
    }
    override fun checkServerTrusted(chain: Array<java.security.cert.X509Certificate>, authType: String) {
        delegate.checkServerTrusted(chain, authType)
    }
    override fun getAcceptedIssuers(): Array<java.security.cert.X509Certificate> = delegate.acceptedIssuers

    private fun platformTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the system's default certificate store; first
        // throws if no X509TrustManager is returned.
        factory.init(null as KeyStore?)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }
}
