/*
 * Shows a web-based speed test. onCreate builds a FrameLayout holding a WebView from
 * WebViewProvider, with a progress bar over it. It then loads the speed test URL from the server
 * params and hands the frame to setup with the page title.
 */
package app.norvator.tv.norvator.speedTest

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.BaseActivity
import web.WebViewProvider
import nl.wellaria.vlaanderen.R

class SpeedTestActivity : BaseActivity() {

    override fun getEventName() = "speedtest_page"

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        loadSpeedTest(root)
        setup(resources.getString(R.string.speed_test), root)
    }

    private fun loadSpeedTest(root: ViewGroup) {
        val progressBar = createProgressBar(root)
        // The URL comes from the app-wide data provider at load time, so it reflects the current
        // server params.
        val input = ExApplication.dataProvider.serverParams().speedTestUrl()
        lateinit var webView: WebView
        webView = createWebView(progressBar)
        root.addView(webView)
        // Added after the WebView, so the FrameLayout draws it on top.
        root.addView(progressBar)
        // The load starts only after both views are attached to root.
        webView.loadUrl(input)
    }

    private fun createWebView(progressBar: ContentLoadingProgressBar): WebView {
        return WebViewProvider.create(this@SpeedTestActivity, progressBar)
    }

    private fun createProgressBar(root: ViewGroup) =
        layoutInflater.inflate(R.layout.progress_bar_indeterminate, root, false)
            .findViewById<ContentLoadingProgressBar>(R.id.progressBar)!!
            .apply { visibility = View.VISIBLE }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> true.also {
            finish()
        }
        else -> super.onOptionsItemSelected(item)
    }
}
