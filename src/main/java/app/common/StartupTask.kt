/*
 * Request callback that fetches the app info for the current user, channel and version code, and
 * keeps the official web site address from the answer in the "app" preferences, where
 * SearchHelpActivity reads it.
 */
package app.common

import android.content.Context
import app.core.AppContext
import app.core.api.RequestCallback
import app.core.main.AppHolder
import app.http.api.RocketApi
import app.modules.main.UserSession
import com.velnoza.app.http.Resource
import com.velnoza.rocket.bean.AppInfo
import retrofit2.Call

class StartupTask : RequestCallback<AppInfo> {
    /**
     * Builds the call from the shared HTTP factory; UserSession.userId falls back to AppContext's
     * id when no user is stored.
     */
    override fun call(): Call<Resource<AppInfo>> =
        AppHolder.app.httpFactory.create(RocketApi::class.java)
            .fetchAppInfo(UserSession.userId, AppHolder.app.channel, AppContext.versionCode)

    override fun onSuccess(t: AppInfo) {
        val url = t.officialWebSite.url
        // An empty address is not saved, so the stored one, or the help page's default, stays in
        // use.
        if (url.isNotEmpty()) {
            AppHolder.app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("official_web_site", url).apply()
        }
    }

    override fun onError(code: Int, msg: String) {
    }
}
