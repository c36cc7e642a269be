/*
 * Holds process-wide app state and builds the shared HTTP stack. app, host, certName and
 * httpFactory are lateinit, so they must be assigned before the user id or any request is used.
 * Setting a new user id persists it and rebuilds httpFactory through createRetrofit and
 * createHttpClient. pendingVersion and feedbackReply are filled by the boot callback for later
 * reads, and Listener is how that callback reports results.
 */
package app.core

import android.app.Application
import app.core.api.CertPinner
import com.google.gson.Gson
import com.velnoza.app.announce.Announce
import com.velnoza.app.feedback.FeedbackReply
import com.velnoza.app.update.AppVersion
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AppContext {
    lateinit var app: Application
    var appId: Int = 0
    lateinit var host: String

    lateinit var certName: String

    lateinit var httpFactory: Retrofit

    var debugEnabled: Boolean = false

    var channel: String = ""
    var versionCode: Int = 0


    private var userId: String = ""

    /**
     * Checks the in-memory cache first, then preferences, and generates an id only when both are
     * empty; e.g. appId 7 gives "7" followed by 32 hex digits, since the UUID's four hyphens are
     * removed.
     */
    fun getUserId(): String {
        if (userId.isNotEmpty()) {
            return userId
        }
        val sp = app.getSharedPreferences("velnoza_user", Application.MODE_PRIVATE)
        var uid = sp.getString("user_id", "") ?: ""
        if (uid.isEmpty()) {
            uid = appId.toString() + UUID.randomUUID().toString().replace("-", "")
            sp.edit().putString("user_id", uid).apply()
        }
        userId = uid
        return uid
    }

    fun setUserId(uid: String) {
        // An unchanged id skips both the preference write and the client rebuild.
        if (uid == userId) {
            return
        }
        // The client is rebuilt with a fixed 15-second timeout from the current host and certName,
        // so both must already be set.
        userId = uid
        app.getSharedPreferences("velnoza_user", Application.MODE_PRIVATE).edit()
            .putString("user_id", uid).apply()
        //更新连接
        httpFactory = createRetrofit(host, certName, 15)
    }

    fun createRetrofit(host: String, certName: String, timeout: Long): Retrofit =
        Retrofit.Builder()
            .baseUrl(host)
            .client(createHttpClient(certName, timeout))
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()

    /**
     * 创建可以信任指定证书的连接
     */
    fun createHttpClient(certName: String, timeout: Long): OkHttpClient {
        val pinner = CertPinner(certName)
        // One timeout value, in seconds, is applied to connect, write and read alike.
        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
        val sslContext = SSLContext.getInstance("TLS")
        // Trust the certificate bundled in the assets under the pinner's name
        app.assets.open(pinner.certName).use { stream ->
            val certificate = CertificateFactory.getInstance("X.509").generateCertificate(stream)
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // An empty key store must be loaded before an entry can be added; it then holds only
            // the bundled certificate, so the trust managers built from it accept only chains
            // leading to that certificate.
            keyStore.load(null, null)
            keyStore.setCertificateEntry("ca", certificate)
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(keyStore)
            sslContext.init(null, tmf.trustManagers, SecureRandom())
        }
        return clientBuilder
            .sslSocketFactory(sslContext.socketFactory, pinner.PinnedTrustManager())
            .build()
    }

    //send a pending version when launched for user done
    var pendingVersion: AppVersion? = null

    //send a pending feedback when launched for user done(something maybe null)
    var feedbackReply: FeedbackReply? = null

    var primaryColor: Int = 0
    var primaryDarkColor: Int = 0


    interface Listener {
        fun onVersion(v: AppVersion)

        fun onAnnounce(v: Announce)

        fun onFeedback(v: FeedbackReply)

        fun onError(code: Int, msg: String)
    }
}
