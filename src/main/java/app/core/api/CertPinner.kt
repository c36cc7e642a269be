/*
 * Provides an X509TrustManager that accepts a server only if two checks pass: the platform's
 * default trust managers must accept its chain, and the first certificate must match one bundled
 * in the app assets. The match compares the public key, the subject and the issuer. The asset
 * named by certName is read through AppContext.app on every check, so the application must be set
 * before any TLS handshake. Client certificates are not checked, and no accepted issuers are
 * advertised.
 */
package app.core.api

import app.core.AppContext
import java.math.BigInteger
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class CertPinner(val certName: String) {
    inner class PinnedTrustManager : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            // Only server certificates are checked.
        }

        override fun checkServerTrusted(certificates: Array<out X509Certificate>?, authType: String?) {
            val chain = certificates ?: throw CertificateException("chain is empty")
            if (chain.isEmpty()) {
                throw CertificateException("chain is empty")
            }
            // Only this key-exchange type is accepted; any other value, including null, is
            // rejected before the chain is examined.
            if (authType != "ECDHE_RSA") {
                throw CertificateException("auth type is $authType")
            }
            try {
                // Loads the default trust managers for the system key store (a null KeyStore);
                // each one must accept the chain, so pinning adds to normal validation rather than
                // replacing it.
                val factory = TrustManagerFactory.getInstance("X509")
                factory.init(null as KeyStore?)
                for (tm in factory.trustManagers) {
                    (tm as X509TrustManager).checkServerTrusted(chain, authType)
                }
                val cf = CertificateFactory.getInstance("X.509")
                // Reads the pinned certificate from assets; use closes the stream even if parsing
                // throws.
                val clientCertificate = AppContext.app.assets.open(certName).use {
                    cf.generateCertificate(it) as X509Certificate
                }
                val localKey = clientCertificate.publicKey
                // Hex form of the encoded key read as a positive number, e.g. bytes 0x0A 0xFF give
                // "aff", with leading zero digits dropped.
                val localHash = BigInteger(1, localKey.encoded).toString(16)
                val localSubject = clientCertificate.subjectDN.name
                val localIssuer = clientCertificate.issuerDN.name
                // Only the leaf (first) certificate is compared with the pinned one.
                val certificate = chain.first()
                val serverKey = certificate.publicKey
                val serverHash = BigInteger(1, serverKey.encoded).toString(16)
                val serverSubject = certificate.subjectDN.name
                val serverIssuer = certificate.issuerDN.name
                if (localHash != serverHash) {
                    throw CertificateException("public key is not equal")
                }
                if (localSubject != serverSubject) {
                    throw CertificateException("subject is not equal")
                }
                if (localIssuer != serverIssuer) {
                    throw CertificateException("issuer is not equal")
                }
            } catch (e: Exception) {
                // Every failure, including the mismatch exceptions above, is rewrapped, so the
                // caller always sees a CertificateException whose message is the original
                // toString().
                e.printStackTrace()
                throw CertificateException(e.toString())
            }
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            // Empty array: no issuer hints are offered to the peer.
            return arrayOf()
        }
    }
}
