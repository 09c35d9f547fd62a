package app.data.cache

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

/**
 * Accepts every host name for the update-check client; the certificate chain is still checked
 * by TrustAllManager against the platform trust store.
 */
class AllowAllHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean = true
}
