/*
 * Adapts a lambda into a RequestCallback whose success and error handlers do nothing, so the
 * result is discarded.
 */
package app.core.api

import com.velnoza.app.http.Resource
import retrofit2.Call

class FuncCallback<T : Any>(private val func: () -> Call<Resource<T>>) : RequestCallback<T> {
    override fun call(): Call<Resource<T>> {
        return func()
    }

    override fun onSuccess(t: T) {
    }

    override fun onError(code: Int, msg: String) {
    }

}
