/*
 * Opens a full-screen web page whose address and heading travel as intent extras: callers build
 * the intent with createIntent or start, and onCreate reads the same extras back, puts the heading
 * in the title view and loads the address in a WebPageView it adds to the container.
 */
package app.norvator.tv.norvator.webpage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import nl.wellaria.vlaanderen.R
import injection.TvBaseActivity
import web.WebPageView

/** Shows a provisioned page (account creation, password recovery, terms) in a WebView. */
class WebPageActivity : TvBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_page)
        // A missing title extra shows as empty text; the !! fails at once if the layout has no
        // view with this id.
        findViewById<TextView>(R.id.web_page_title)!!.text = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        val webView = WebPageView(this)
        findViewById<FrameLayout>(R.id.web_page_container)!!.addView(webView)
        webView.setUrlToLoad(intent.getStringExtra(EXTRA_URL))
    }

    companion object {
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_PAGE_TYPE = "extra_page_type"

        /**
         * withoutHistory adds FLAG_ACTIVITY_NO_HISTORY, so the page leaves the back stack as soon
         * as the user moves on from it.
         */
        fun createIntent(context: Context, url: String, title: String? = null, pageType: String? = null, withoutHistory: Boolean = false): Intent =
            Intent(context, WebPageActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_PAGE_TYPE, pageType)
                .apply { if (withoutHistory) addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY) }

        fun start(context: Context, url: String, title: String? = null, pageType: String? = null, withoutHistory: Boolean = false) {
            context.startActivity(createIntent(context, url, title, pageType, withoutHistory))
        }
    }
}
