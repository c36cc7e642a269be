/*
 * Sets up process-wide state when the app starts, mostly by writing into AppContext, AppHolder.app
 * and the companion instance. onCreate records the instance and starts crash reporting. It then
 * reads the channel from manifest meta-data and fills AppContext with ids, colors, host and a
 * Retrofit factory. Next it restores download settings from SharedPreferences, tries to start the
 * download helper and registers a connectivity receiver. Last, it queues a StartupTask and a
 * BootInfoCallback.
 */
package com.velnoza.rocket

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import app.core.main.AppHolder
import app.common.BootListener
import app.common.StartupTask
import app.modules.main.UserSession
import app.util.NetworkChangeReceiver
import app.core.AppContext
import app.core.BootInfoCallback
import app.core.TaskRunner
import app.core.api.HttpRequests
import app.pay.ui.PayConfig
import com.velnoza.app.announce.Announce
import com.velnoza.app.update.AppVersion
import com.tencent.bugly.crashreport.CrashReport
import com.xunlei.downloadlib.XLTaskHelper
import retrofit2.Retrofit
import kotlin.system.exitProcess

class RocketApp: Application() {
    lateinit var channel: String
    var xlEnabled: Boolean = false
    var debugEnabled: Boolean = false

    lateinit var httpFactory: Retrofit

    var ready: Boolean = false

    val cache = TaskRunner(5)

    var wifiOnly: Boolean = true
    /**
     * Starts at 1, so the app counts as connected until something changes this value.
     */
    var networkState: Int = 1
    /**
     * Only the exact value 1 means connected; 0 or any other number reads as disconnected.
     */
    val isConnected get() = networkState == 1

    fun exitApp(): Unit {
        exitProcess(0)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so the lateinit companion instance is set for everything after it;
        // reading it before this throws UninitializedPropertyAccessException.
        instance = this
        CrashReport.initCrashReport(AppHolder.app, "YOUR_BUGLY_APP_ID", false)
        val info = AppHolder.app.packageManager
            .getApplicationInfo(AppHolder.app.packageName, PackageManager.GET_META_DATA)
        // getString returns null when the CHANNEL key is absent, so the channel falls back to
        // empty rather than failing.
        AppHolder.app.channel = info.metaData.getString("CHANNEL") ?: ""
        AppContext.debugEnabled = false
        val app = AppHolder.app
        val appChannel = app.channel
        val primaryColor = ContextCompat.getColor(app, R.color.colorPrimary)
        val primaryDarkColor = ContextCompat.getColor(AppHolder.app, R.color.colorPrimaryDark)
        AppContext.app = app
        AppContext.appId = 1001
        AppContext.channel = appChannel
        AppContext.versionCode = 4000
        AppContext.primaryColor = primaryColor
        AppContext.primaryDarkColor = primaryDarkColor
        // Setting the rocket.server system property overrides both server base URLs below and the
        // pay base URL; unset, it is null and defaults apply.
        val server: String? = System.getProperty("rocket.server")
        AppContext.host = server ?: "https://api.service.example"
        AppContext.certName = "dstx3.cer"
        // Debug builds talk to the test server
        if (AppContext.debugEnabled) {
            AppContext.host = "http://203.0.113.10:8010"
        }
        // Built only after the host is final, so the debug override on the line above is included.
        AppContext.httpFactory = AppContext.createRetrofit(AppContext.host, "dstx3.cer", 15)
        AppContext.setUserId(UserSession.userId)

        val dir = AppHolder.app.getSharedPreferences("download_directory", Context.MODE_PRIVATE)
            .getString("directory", "")
        // Only a non-empty saved directory replaces AppHolder.downloadDirectory; a missing
        // preference keeps the existing value.
        if (dir?.isNotEmpty() == true) {
            AppHolder.downloadDirectory = dir
        }
        // Second factory with its own default base and timeout, stored on the application rather
        // than AppContext.
        AppHolder.app.httpFactory = AppContext.createRetrofit(server ?: "https://app.service.example/", "dstx3.cer", 10)
        if (server != null) PayConfig.baseUrl = server
        // A failed init is caught and recorded as xlEnabled = false, so other code can check the
        // flag and startup carries on.
        try {
            XLTaskHelper.init(AppHolder.app)
            AppHolder.app.xlEnabled = true
        } catch (e: Exception) {
            e.printStackTrace()
            AppHolder.app.xlEnabled = false
        }
        HttpRequests.enqueueDefault(StartupTask())
        // Defaults to true when the user never saved the setting.
        AppHolder.app.wifiOnly = AppHolder.app.getSharedPreferences("download_conf", Context.MODE_PRIVATE)
            .getBoolean("wifi_only", true)
        val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        // Registered at runtime and never unregistered here, so it lives for the whole process.
        AppHolder.app.registerReceiver(NetworkChangeReceiver(), intentFilter)

        val bootListener = BootListener()
        HttpRequests.enqueueDefault(BootInfoCallback(bootListener))
    }

    companion object {
        lateinit var instance: RocketApp
    }

    var announcements = MutableLiveData<Announce>()
    val versions = MutableLiveData<AppVersion>()

}
