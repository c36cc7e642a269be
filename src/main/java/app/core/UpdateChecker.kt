/*
 * Asks the server for the latest version for this app and channel, then routes the answer to one
 * of three callbacks through dispatch.
 */
package app.core

import app.core.api.ApiService
import app.core.api.RequestCallback
import com.velnoza.app.http.Resource
import com.velnoza.app.update.AppVersion
import retrofit2.Call

class UpdateChecker(
    val onUpdate: (v: AppVersion) -> Unit,
    val onDismiss: () -> Unit,
    val onFailure: (error: Int) -> Unit,
) : RequestCallback<AppVersion> {

    override fun call(): Call<Resource<AppVersion>> {
        return AppContext.httpFactory
            .create(ApiService::class.java)
            .getAppVersion(AppContext.appId,
                AppContext.channel,
                AppContext.versionCode)
    }

    override fun onSuccess(result: AppVersion) {
        // Only a strictly higher server code counts as an update; e.g. local 10 against server 10
        // calls onDismiss.
        if (AppContext.versionCode < result.appVersionCode) {
            dispatch { onUpdate(result) }
        } else {
            dispatch { onDismiss() }
        }
    }


    override fun onError(code: Int, msg: String) {
        // Error code 100 takes the no-update path
        dispatch { if (code == 100) onDismiss() else onFailure(code) }
    }
}
