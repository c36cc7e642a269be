/*
 * Gives explicit intents for device makers' auto-start and background settings screens, each built
 * only from a package and activity class name, with no action or flags.
 */
package app.core.main.keepalive

import android.content.ComponentName
import android.content.Intent

/**
 * Nothing here checks that a component is installed; starting an explicit intent whose component
 * is absent throws ActivityNotFoundException.
 */
object AutoKeepAliveIntents {
    /**
     * Vendor auto-start / background settings screens, tried in order. Fresh intents on each read,
     * because callers overwrite their flags.
     */
    val intents: List<Intent>
        get() = listOf(
            "com.miui.securitycenter" to "com.miui.permcenter.autostart.AutoStartManagementActivity",
            "com.huawei.systemmanager" to "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
            "com.coloros.safecenter" to "com.coloros.safecenter.permission.startup.StartupAppListActivity",
            "com.vivo.permissionmanager" to "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
            "com.samsung.android.lool" to "com.samsung.android.sm.ui.battery.BatteryActivity"
        ).map { (pkg, cls) -> Intent().setComponent(ComponentName(pkg, cls)) }
}
