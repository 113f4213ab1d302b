/*
 * A WebView that injects its dependencies when built, sets the app's user agent, and enables
 * JavaScript and DOM storage. The back key walks page history. Callers then load either a selfcare
 * URL, optionally suffixed with a reseller id, or a subscription URL sent with bearer-token and
 * app-version headers. setUrlToLoad also turns on wide viewport, overview mode and zoom controls
 * before loading.
 */
package web

import android.content.Context
import android.util.Log
import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.SubscriptionElement
import java.util.HashMap

class WebPageView(context: Context) : WebView(context) {
    init {
        ExApplication.appComponent().inject(this)
        applySettings()
    }

    private fun applySettings() {
        settings.userAgentString = ExApplication.userAgentProvider().userAgent()
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
        // Back key navigates the page history while possible
        setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                val web = v as WebView
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> if (web.canGoBack()) {
                        web.goBack()
                        return@setOnKeyListener true
                    }
                }
            }
            // Key-up events, other keys, and back with no history left are not consumed, so the
            // host still receives them.
            return@setOnKeyListener false
        }
    }

    fun loadSelfcareUrl(selfcareUrl: String, resellerId: String?) {
        var url: String = selfcareUrl

        // A null or blank reseller id keeps the bare URL, so base "base" with id "42" becomes
        // "base/42".
        resellerId?.takeIf { it.isNotBlank() }?.also {
            url = "$selfcareUrl/$it"
        }

        setUrlToLoad(url)
    }

    fun setSubscriptionToLoad(subscriptionElement: SubscriptionElement) {
        val customHeaders = HashMap<String, String>()
        customHeaders[HEADER_KEY_TOKEN] = "Bearer ${subscriptionElement.token}"
        customHeaders[HEADER_KEY_APP_VERSION] = "10.4"

        // This path does not go through setUrlToLoad, so the viewport and zoom settings are not
        // applied here.
        loadUrl(subscriptionElement.url, customHeaders)
    }

    fun setUrlToLoad(url: String?) {
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.builtInZoomControls = true

        if (url != null) {
            loadUrl(url)
        } else {
            Log.e(TAG, "url is null")
        }
    }

    companion object {
        private const val TAG = "WebPageView"
        private const val HEADER_KEY_TOKEN = "Authorization"
        private const val HEADER_KEY_APP_VERSION = "X-App-Version"
    }
}
