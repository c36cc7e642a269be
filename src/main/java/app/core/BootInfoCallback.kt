/*
 * Sends the launch report with device, channel and version data, then turns the boot response into
 * update, feedback and announcement events. Results are stored on AppContext even when no listener
 * is given.
 */
package app.core

import android.content.Context
import android.os.Build
import app.core.api.ApiService
import app.core.api.RequestCallback
import com.velnoza.app.CommonInfo
import com.velnoza.app.http.Resource
import retrofit2.Call

class BootInfoCallback(private val listener: AppContext.Listener?) : RequestCallback<CommonInfo> {

    override fun call(): Call<Resource<CommonInfo>> {
        return AppContext.httpFactory
            .create(ApiService::class.java)
            .postLaunch(AppContext.appId,
                AppContext.getUserId(),
                Build.BRAND,
                Build.MODEL,
                AppContext.channel,
                AppContext.versionCode,
                Build.VERSION.SDK_INT)
    }

    override fun onSuccess(result: CommonInfo) {
        if (AppContext.debugEnabled) {
            MyLog.d(this, "acmekit -> app boot $result")
        }
        var sp = AppContext.app.getSharedPreferences("velnoza_app_version", Context.MODE_PRIVATE)

        // An update is offered only when the server code is above the local one and
        // appVersion.version differs from the saved skip_version_code, which defaults to 0; e.g.
        // local 10, server 12 and skip 12 yields nothing.
        result.apply {
            //app update
            if (appVersion.appVersionCode > AppContext.versionCode && appVersion.version != sp.getInt(
                    "skip_version_code",
                    0)
            ) {
                AppContext.pendingVersion = appVersion
                listener?.onVersion(appVersion)
            }
            //feedback
            if (feedbackReply.replyCount > 0) {
                listener?.onFeedback(feedbackReply)
                AppContext.feedbackReply = feedbackReply
            }
            //announce
            announce.apply {
                // Here version is the announcement's own field; version 0 or empty content
                // suppresses the event.
                if (version > 0 && content.isNotEmpty()) {
                    listener?.onAnnounce(announce)
                }
            }
        }
    }

    override fun onError(code: Int, msg: String) {
        listener?.onError(code, msg)
    }
}
