/*
 * Receives the outcome of a raw Call run by HttpRequests.enqueuePay: a success, an error body or
 * an exception.
 */
package app.core.api

import retrofit2.Call

interface PayCallback<T> {
    fun call(): Call<T>

    fun onSuccess(resp: String, t: T)
    fun onException(resp: String, e: Exception)
    fun onPayError(resp: String, data: PayErrorData)
}
