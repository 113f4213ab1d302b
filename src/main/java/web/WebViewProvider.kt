/*
 * A WebView built through create. If construction throws, create retries with a context from
 * createConfigurationContext and then swallows long clicks. On init it enables JavaScript, DOM
 * storage and wide viewport. Its client hands every navigation to SSOLoginActivity.handleUrl when
 * the host is that activity, and the result decides whether the WebView loads the page. The
 * progress bar is hidden once a page finishes.
 */
package web

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity

class WebViewProvider private constructor(context: Context, val activity: Activity, val progressBar: ContentLoadingProgressBar) : WebView(context) {

    companion object WebViewCreator {
        fun create(activity: Activity, progressBar: ContentLoadingProgressBar) =
                try {
                    // The activity serves both as the view's context and as the host consulted for
                    // navigation.
                    WebViewProvider(activity, activity, progressBar)
                } catch (e: Exception) {
                    // Retry with a fresh configuration context when the WebView cannot be created
                    val context = activity.createConfigurationContext(Configuration())
                    // Only the context changes, so the original activity still handles URLs and
                    // the same progress bar is used.
                    WebViewProvider(context, activity, progressBar)
                            .apply { setOnLongClickListener { true } }
                }
    }

    init {
        val webSettings = settings
        with(webSettings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
        }

        apply {
            scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
            // A scale of 0 leaves the initial zoom to WebView's default behaviour.
            setInitialScale(0)
            webChromeClient = WebChromeClient()
            webViewClient = object: WebViewClient() {

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    return activity.let {
                        if (it is SSOLoginActivity) {
                            it.handleUrl(url)
                        } else {
                            false
                        }
                    }
                }

                @RequiresApi(Build.VERSION_CODES.N)
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    return activity.let {
                        if (it is SSOLoginActivity) {
                            it.handleUrl(request.url.toString())
                        } else {
                            false
                        }
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Nothing in this class shows the bar again, so it stays hidden after the
                    // first finished page.
                    progressBar.visibility = View.GONE
                }
            }
        }
    }
}
