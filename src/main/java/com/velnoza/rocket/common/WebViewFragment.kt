/*
 * Hosts a WebView from fragment_webview with JavaScript and DOM storage on, and loads the "url"
 * argument when it is not empty. UrlLoadingWebViewClient keeps every navigation inside this view,
 * and the WebChromeClient moves the progress bar only while showProgress is true. onDestroyView
 * destroys the WebView and drops the reference.
 */
package com.velnoza.rocket.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.velnoza.rocket.R

class WebViewFragment : Fragment() {
    var webView: WebView? = null
    var progressBar: ProgressBar? = null

    /**
     * Read on every progress callback, so changing it takes effect mid-load; while it is false,
     * the bar keeps whatever state it last had.
     */
    var showProgress = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a context, the base Fragment implementation supplies the view.
        context ?: return super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_webview, container, false)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress)
        this.progressBar = progressBar

        val webView = view.findViewById<WebView>(R.id.webView)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.loadsImagesAutomatically = true

        webView.webViewClient = UrlLoadingWebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView?, newProgress: Int) {
                super.onProgressChanged(webView, newProgress)

                if (!showProgress) {
                    return
                }

                // At 100 the bar is made INVISIBLE, so it keeps its space in the layout.
                if (newProgress >= 100) {
                    this@WebViewFragment.progressBar?.visibility = View.INVISIBLE
                } else {
                    this@WebViewFragment.progressBar?.visibility = View.VISIBLE
                }
                this@WebViewFragment.progressBar?.progress = newProgress
            }
        }
        arguments?.let {
            // A missing or empty url leaves the page blank.
            val url = it.getString("url", "") ?: ""
            if (url.isNotEmpty()) {
                webView.loadUrl(url)
            }
        }

        this@WebViewFragment.webView = webView
        return view
    }

    override fun onDestroyView() {
        // The WebView is destroyed and the field cleared so nothing later reuses a destroyed view.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    /**
     * Loads each requested URL in the same WebView and always returns true, so links are never
     * handed to another app; a null request loads nothing but still returns true.
     */
    private class UrlLoadingWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return request?.let {
                view?.loadUrl(it.url.toString())
            }.let { true }
        }
    }
}
