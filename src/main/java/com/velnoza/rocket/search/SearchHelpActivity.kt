/*
 * Search help screen that shows a web page under the official site address saved by StartupTask,
 * or under a built-in address when none is stored.
 */
package com.velnoza.rocket.search

import android.os.Bundle
import androidx.core.os.bundleOf
import app.core.main.AppHolder
import com.velnoza.rocket.BaseActivity
import com.velnoza.rocket.R
import com.velnoza.rocket.common.WebViewFragment

class SearchHelpActivity : BaseActivity() {
    override fun getTitleRes() = R.string.setting_search_help

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_help)
        // Only on first creation: after recreation the FragmentManager restores the web fragment
        // itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            val site = AppHolder.app.getSharedPreferences("app", MODE_PRIVATE).getString("official_web_site", "https://www.official-site.example") ?: "https://www.official-site.example"
            // Avoids a doubled or missing slash: a stored address ending in / gets the path
            // appended directly.
            val url = if (site.endsWith("/")) "${site}rocket-search-help" else "$site/rocket-search-help"
            supportFragmentManager.beginTransaction().add(R.id.webContainer, WebViewFragment().apply { arguments = bundleOf("url" to url) }).commit()
        }
    }
}
