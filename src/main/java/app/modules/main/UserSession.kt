/*
 * Reads and writes the signed-in user's id and mobile number in the "user" preferences, fetched on
 * each access; logged in means a non-empty mobile, and an empty stored id falls back to
 * AppContext's.
 */
package app.modules.main

import android.content.Context
import app.core.AppContext
import app.core.main.AppHolder

object UserSession {
    private val prefs get() = AppHolder.app.getSharedPreferences("user", Context.MODE_PRIVATE)

    var userId: String
        get() = prefs.getString("user_id", "").orEmpty().ifEmpty { AppContext.getUserId() }
        set(value) = prefs.edit().putString("user_id", value).apply()

    var mobile: String
        get() = prefs.getString("mobile", "").orEmpty()
        set(value) = prefs.edit().putString("mobile", value).apply()

    val accountName: String get() = mobile

    fun isLoggedIn() = mobile.isNotEmpty()
}
