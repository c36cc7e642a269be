/*
 * Supplies a Resource-wrapped Call, then receives either its result or an error code.
 */
package app.core.api

import com.velnoza.app.http.Resource
import retrofit2.Call

interface RequestCallback<T> {
    fun call(): Call<Resource<T>>

    fun onSuccess(t: T)
    fun onError(code: Int, msg: String)
}
