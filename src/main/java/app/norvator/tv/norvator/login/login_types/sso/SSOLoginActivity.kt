/*
 * Runs a web-based single sign-on flow inside a frame layout. onCreate injects dependencies,
 * inflates the SSO content into the base screen, and creates a web view with all cookies cleared.
 * It then builds an SsoLoginHandler as the presenter and loads the URL it produces. handleUrl lets
 * the presenter check each URL: error redirects cancel and finish the screen, and URLs the
 * presenter does not intercept load in the web view.
 */
package app.norvator.tv.norvator.login.login_types.sso

import auth.ActivityActions
import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.core.widget.ContentLoadingProgressBar
import app.analytics.AnalyticsTracker
import app.base.BaseActivity
import app.di.prefs.BaseUrlHelper
import app.di3.AppComponent
import app.norvator.tv.norvator.ExApplication
import javax.inject.Inject
import nl.wellaria.vlaanderen.R
import sso.SsoPresenter
import web.WebViewProvider

class SSOLoginActivity : BaseActivity() {
    /**
     * Read lazily, so the component is only fetched when the presenter is built.
     */
    private val dp: AppComponent by lazy { ExApplication.appComponent().mediaRouter }
    @Inject
    lateinit var appsFlyerManager: AnalyticsTracker
    @Inject
    lateinit var baseUrlHelper: BaseUrlHelper
    private lateinit var webView: WebView
    private lateinit var devicesProgressId: ContentLoadingProgressBar
    private lateinit var presenter: SsoPresenter

    override fun getEventName() = "ssologin_page"
    @LayoutRes
    override fun getLayoutResId() = R.layout.single_frame_layout
    private var activityActions: ActivityActions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the @Inject fields are already set while the
        // base class initialises.
        ExApplication.injector().inject(this)
        super.onCreate(savedInstanceState)

        val screenHeader = translator.translate("sg.ui.signin.sso")

        val viewContent = layoutInflater.inflate(R.layout.sso_login_activity, null, false)
        setup(screenHeader, viewContent)

        // The progress bar must be found before setupWebView hands it to WebViewProvider.
        devicesProgressId = findViewById(R.id.devices_progress_id)!!

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        setupWebView()
        // This must run before the presenter is built, or a null activityActions would be passed
        // to it.
        setupActivityActions()
        presenter = SsoLoginHandler(dp, activityActions, observeDestroy(), appsFlyerManager, baseUrlHelper, paringTransaction)
        // The first page comes from the presenter, so it must be constructed before this load and
        // before any handleUrl call.
        webView.loadUrl(presenter.buildSsoUrl())
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the base teardown has run.
        presenter.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun setupActivityActions() {
        activityActions = object : ActivityActions(this@SSOLoginActivity) {
            // Both callbacks are empty, so presenter requests to toggle a spinner or show content
            // change nothing on this screen.
            override fun showSpinner(show: Boolean) {}
            override fun showContent() {}
        }
    }

    private fun setupWebView() {
        webView = WebViewProvider.create(this@SSOLoginActivity, devicesProgressId)
        // Every stored cookie is cleared, with no completion callback, before the SSO page is
        // loaded.
        CookieManager.getInstance().removeAllCookies(null)
        // Index 0 places the web view below any views the container already holds.
        findViewById<FrameLayout>(R.id.webview_container)!!.addView(webView, 0)
    }

    fun handleUrl(url: String): Boolean {
        // Both checks run for every URL, and the redirect handler gets the URL first.
        val isLoginRedirect = presenter.handleRedirectUrl(url)
        val isCancelRedirect = presenter.isErrorRedirect(url)
        // Urls the presenter does not intercept are loaded in the web view
        if (!isLoginRedirect && !isCancelRedirect) {
            webView.loadUrl(url)
        } else if (isCancelRedirect) {
            // A cancel redirect ends the screen with RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        // Every branch returns true, whether the URL was loaded, handled or cancelled.
        return true
    }
}
