/*
 * Runs Retrofit calls off the caller's thread and hands each outcome to a callback. enqueue
 * handles calls wrapped in Resource and turns server status and local failures into onError codes.
 * enqueuePay handles raw calls: it converts success bodies back to JSON and parses error bodies as
 * PayErrorData. Each method builds the Call on the calling thread, then executes it synchronously
 * inside a TaskRunner task, so the callbacks run on the runner's thread.
 */
package app.core.api

import app.core.AppContext
import app.core.TaskRunner
import app.core.MyLog
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.velnoza.app.http.Resource
import retrofit2.Call
import java.io.IOException

object HttpRequests {
    /**
     * Shared runner used when enqueue is given no runner; enqueuePay always needs one passed in.
     */
    val executor = TaskRunner(10)
    val gson = Gson()

    fun <T> enqueue(taskRunner: TaskRunner? = null, http: RequestCallback<T>) {
        // call() runs here on the caller's thread, before the task is queued, so an exception it
        // throws reaches the caller rather than onError.
        val call = http.call()
        (taskRunner ?: HttpRequests.executor).enqueue {
            // Local codes: 2 no body, 3 I/O failure, 4 illegal state, 5 a JsonSyntaxException. Any other
            // exception is not caught here and reaches the runner.
            try {
                val resp = call.execute()
                val body = resp.body()
                if (AppContext.debugEnabled) {
                    MyLog.d(this, body?.toString() ?: "body null")
                }
                if (body != null) {
                    // A parsed body can still report a failure; its status code and message then
                    // go to onError unchanged.
                    if (body.successful()) {
                        http.onSuccess(body.t)
                    } else {
                        http.onError(body.status.code, body.status.msg)
                    }
                } else {
                    // HTTP error responses also land here, because Retrofit's body() is null for
                    // non-2xx replies.
                    http.onError(2, "response null")
                }
            } catch (e: IOException) {
                e.printStackTrace()
                http.onError(3, "${e.message}")
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                http.onError(4, "${e.message}")
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                http.onError(5, "${e.message}")
            }
        }
    }

    fun <T> enqueueDefault(http: RequestCallback<T>) =
        enqueue(null, http)

    fun <T : Any> enqueueFunc(
        taskRunner: TaskRunner? = null,
        func: () -> Call<Resource<T>>
    ) {
        this.enqueue(taskRunner, FuncCallback(func))
    }


    fun <T> enqueuePay(executor: TaskRunner, pay: PayCallback<T>) {
        val call = pay.call()
        executor.enqueue {
            try {
                val response = call.execute()
                if (response.isSuccessful) {
                    // Thrown inside the try, so a missing body reaches onException rather than the
                    // caller.
                    val body = response.body() ?: throw Exception("response body is null")
                    // Re-serializes the parsed body, so resp is Gson's JSON of T rather than the
                    // raw server text.
                    val json = gson.toJson(body)
                    pay.onSuccess(json, body)
                } else {
                    // The raw error text is kept and passed to onPayError alongside its parsed
                    // form.
                    val resp = response.errorBody()?.string()
                    if (resp.isNullOrEmpty()) {
                        throw Exception("response error body is null")
                    }
                    val err = gson.fromJson(resp, PayErrorData::class.java)
                    pay.onPayError(resp, err)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Every exception, parse failures included, is reported with an empty resp string.
                pay.onException("", e)
            }
        }
    }

    fun <T : Any> enqueueFuncPay(executor: TaskRunner, func: () -> Call<T>) {
        // All three handlers are empty, so the outcome is dropped.
        this.enqueuePay(executor, object : PayCallback<T> {
            override fun call(): Call<T> = func()
            override fun onSuccess(resp: String, t: T) {
            }

            override fun onException(resp: String, e: Exception) {
            }

            override fun onPayError(resp: String, data: PayErrorData) {
            }

        })
    }

}
