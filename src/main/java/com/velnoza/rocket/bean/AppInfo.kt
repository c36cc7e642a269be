/*
 * Immutable holder for the official site URL and host settings, as nested data classes.
 */
package com.velnoza.rocket.bean

data class AppInfo(
    val officialWebSite: OfficialWebSite,
    val host: Host
) {
    data class OfficialWebSite(
        val url: String
    )

    data class Host(
        val version: Int,
        val api: String,
        val alipay: String
    )
}
