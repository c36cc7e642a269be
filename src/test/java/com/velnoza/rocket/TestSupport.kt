package com.velnoza.rocket

import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The tests' own backend: a MockWebServer on 127.0.0.1 answering by path ("/api/mobile/launch", or
 * "POST /rocket/api/mobile/password" where the method matters); unknown paths get 404. start() points RocketApp at it
 * through the rocket.server property, so call it from a @BeforeClass, before the application is created.
 */
object TestServer {
    private val server = MockWebServer()
    private val answers = ConcurrentHashMap<String, MockResponse>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    val url get() = "http://127.0.0.1:${server.port}"

    fun start() {
        if (!started) {
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    requests.add(request)
                    val path = request.path!!.substringBefore('?')
                    return answers["${request.method} $path"] ?: answers[path] ?: MockResponse().setResponseCode(404)
                }
            }
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            started = true
        }
        System.setProperty("rocket.server", url)
    }
    private var started = false

    /** Clears the answers and the recorded requests. */
    fun reset() { answers.clear(); requests.clear() }

    fun answer(path: String, body: String, code: Int = 200) { answers[path] = MockResponse().setResponseCode(code).setBody(body) }

    /** The app's Resource envelope: status code and msg, and t. */
    fun resource(path: String, t: String, code: Int = 1) = answer(path, """{"status":{"code":$code,"msg":""},"t":$t}""")

    /** Cuts the connection, as a network error. */
    fun fail(path: String) { answers[path] = MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AFTER_REQUEST) }

    fun requests(path: String) = requests.filter { it.path!!.substringBefore('?') == path }
}

/** Runs the main looper until [done] holds (worker threads and the server answer meanwhile); fails after [ms]. */
fun waitUntil(ms: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
