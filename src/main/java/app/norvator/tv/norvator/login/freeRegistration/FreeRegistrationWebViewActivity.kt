/*
 * Hosts a web-based free registration page in a WebView and hands the account credentials it
 * produces back to the calling activity. onCreate builds the layout and toolbar, then creates the
 * WebView, attaches a JavaScript bridge under the name Android and loads the URL passed in the
 * intent. The page drives the flow through the bridge: postMessage ends the activity with
 * RESULT_OK and the id and secret as extras, while statistics only forwards analytics events.
 * Leaving through back or the toolbar up button records a close event and finishes without setting
 * a result.
 */
package app.norvator.tv.norvator.login.freeRegistration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.base.BaseActivity
import web.WebViewProvider
import nl.wellaria.vlaanderen.R
import org.json.JSONObject

class FreeRegistrationWebViewActivity : BaseActivity() {
    private lateinit var toolbar: Toolbar

    override fun getEventName(): String = "free_registration_web_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_registration_webview)
        // The title is set before setupToolbar installs the toolbar as the support action bar,
        // which takes the activity title when it is attached.
        setupToolbarWithTitle(resources.getString(R.string.free_registration_title))
        loadRegistrationPage()
        ExApplication.appComponent().analytics().trackFreeRegistrationOpened()
    }

    /**
     * The caller reads the credentials from the result intent under the keys id and secret once
     * finish returns control to it.
     */
    private fun setResultAndFinish(id: String, secret: String) {
        val intent = Intent()
        intent.putExtra("id", id)
        intent.putExtra("secret", secret)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun setupToolbar() {
        toolbar = findViewById(R.id.toolbar)!!
        toolbar.visibility = View.VISIBLE
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        toolbar.setNavigationIcon(R.drawable.ic_action_back_white)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            // Shows only the up arrow set by setNavigationIcon, with no home icon beside it.
            actionBar.setDisplayShowHomeEnabled(false)
            actionBar.elevation = 0f
        }
    }

    private fun loadRegistrationPage() {
        val url = intent.getStringExtra("freeRegistrationUrl")
        val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progressBar)!!
        val webView = WebViewProvider.create(this, progressBar)
        addJavascriptBridge(webView)
        // Index 0 places the WebView beneath the container's other children, so anything already
        // in the container draws over it.
        findViewById<FrameLayout>(ViewIds.webViewContainer)!!.addView(webView, 0)
        webView.loadUrl(url.orEmpty())
    }

    private fun setupToolbarWithTitle(title: String?) {
        if (title != null) {
            setTitle(title)
        }
        setupToolbar()
    }

    private fun addJavascriptBridge(webView: WebView): WebView {
        // Page script reaches the bridge methods as window.Android.postMessage and
        // window.Android.statistics.
        webView.addJavascriptInterface(JavascriptBridge(), "Android")
        return webView
    }

    override fun onBackPressed() {
        ExApplication.appComponent().analytics().trackFreeRegistrationClosed()
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Finishes directly, so as with back the caller receives no RESULT_OK and no
                // credentials.
                ExApplication.appComponent().analytics().trackFreeRegistrationClosed()
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    inner class JavascriptBridge {
        @JavascriptInterface
        fun postMessage(jsonMessage: String?) {
            // Null or empty messages are ignored; otherwise the JSON must carry id and secret
            // strings, as getString throws a JSONException when either is missing or the text is
            // not valid JSON.
            if (jsonMessage == null || jsonMessage.isEmpty()) return
            val jsonObject = JSONObject(jsonMessage)
            val username = jsonObject.getString("id")
            val password = jsonObject.getString("secret")
            setResultAndFinish(username, password)
        }

        @JavascriptInterface
        fun statistics(jsonMessage: String?) {
            if (jsonMessage == null || jsonMessage.isEmpty()) return
            val jsonObject = JSONObject(jsonMessage)
            if (!jsonObject.has("event")) return
            // Unknown event names fall through without tracking anything. For
            // {"event":"registration_free_webview_error","extradata":"x"} the error is tracked
            // with message x; without extradata it is tracked with null.
            when (jsonObject.getString("event")) {
                "registration_free_webview_confirm" -> {
                    ExApplication.appComponent().analytics().trackFreeRegistrationConfirmed()
                }

                "registration_free_webview_error" -> {
                    val message = when {
                        jsonObject.has("extradata") -> jsonObject.getString("extradata")
                        else -> null
                    }
                    ExApplication.appComponent().analytics().trackFreeRegistrationError(message)
                }

                "registration_free_webview_mail_send" -> {
                    ExApplication.appComponent().analytics().trackFreeRegistrationMailSent()
                }
            }
        }
    }

}
