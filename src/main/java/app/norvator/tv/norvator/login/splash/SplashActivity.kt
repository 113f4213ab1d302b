/*
 * Launcher activity that leaves for the offline screen when there is no connection, then wires
 * LaunchViewModel's flows to navigation. A forced update opens the update screen, a finished
 * log-in handles the launch intent's deep link, and a failed provision shows a retry dialog. Each
 * LaunchModel is routed to the log-in flow of its authentication API. The TV API log-in comes back
 * through an activity result that opens the main screen on success and closes the splash screen
 * either way.
 */
package app.norvator.tv.norvator.login.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.actions.TrackingEvent
import app.core.BaseActivity
import app.launch.LaunchModel
import app.launch.LaunchViewModel
import app.login.support.LoginActivityContract
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.no_connection.NoConnectionActivity
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.util.putDeepLinkAction
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.ui.ActivityViewModelStoreProvider
import app.ui.DataAccessImpl
import app.ui.ViewModelFactoryProvider
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R

/**
 * Launcher: checks for a forced update, resolves the authentication API from the provision and
 * opens the matching log-in screen.
 */
class SplashActivity : BaseActivity(), TrackingEvent {

    private val viewModel by ViewModelLazy(
        LaunchViewModel::class,
        ActivityViewModelStoreProvider(this),
        ViewModelFactoryProvider
    )

    /** After a log-in the main screen opens, with the content that a deep link asked for. */
    private val tvApiLogin = registerForActivityResult(LoginActivityContract()) { loggedIn ->
        if (loggedIn) startActivity(Intent(this, TVApiMainActivity::class.java).putDeepLinkAction(viewModel.contentDeepLinkAction))
        // Finishes whether the log-in succeeded or not, so the splash screen doesn't stay in the
        // back stack.
        finish()
    }

    override fun getEventName(): String = "splash_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before anything injected is used; the view model is only created on first
        // access below.
        ExApplication.appComponent().inject(this)
        setContentView(R.layout.activity_splash)
        // Offline, the launch would wait for a connection: the offline screen shows meanwhile and
        // starts the app again once connected.
        if (!ExApplication.appComponent().getNetworkReceiver().isConnected()) {
            startActivity(Intent(this, NoConnectionActivity::class.java))
            finish()
            return
        }
        // The logo is shown or removed according to the view model's feature check.
        findViewById<View>(R.id.splash_logo)!!.visibility = if (viewModel.isFeatureEnabled()) View.VISIBLE else View.GONE
        // Runs in parallel with the collectors below; lifecycleScope cancels all of them when the
        // activity is destroyed.
        lifecycleScope.launch { viewModel.checkPaymentStatus(this@SplashActivity) }
        lifecycleScope.launch {
            viewModel.showForcedUpdate.collect {
                startActivity(Intent(this@SplashActivity, ForceUpdateActivity::class.java))
                finish()
            }
        }
        // Each completed log-in handles the deep link of the intent that launched this activity.
        lifecycleScope.launch { viewModel.afterLogin.collect { viewModel.handleDeepLink(intent) } }
        lifecycleScope.launch {
            viewModel.showProvisionRetry.collect {
                // Retrying handles the deep link of the same intent again.
                DataAccessImpl.showRetryDialog(this@SplashActivity, getString(R.string.provision_failed)) {
                    viewModel.handleDeepLink(intent)
                }
            }
        }
        // A TV API model launches the log-in and waits for its result, while a SAPI model opens
        // its screen and finishes at once.
        lifecycleScope.launch { viewModel.launchModel.collect(::route) }
        // Runs only on a fresh creation, so recreating the activity doesn't start the check a
        // second time.
        if (savedInstanceState == null) viewModel.checkForcedUpdate()
    }

    private fun route(model: LaunchModel) {
        // A function passed through start() takes precedence over the model's; a missing extra, or
        // one of another type, falls back to the model's value.
        val function = intent.getSerializableExtra(EXTRA_FUNCTION) as? AuthenticationFunction ?: model.authenticationFunction
        when (model.api) {
            AuthenticationApi.TVAPI -> tvApiLogin.launch(function)
            AuthenticationApi.SAPI -> {
                LoginActivity.start(this, 0)
                finish()
            }
        }
    }

    companion object {
        private const val EXTRA_FUNCTION = "key_extra_function"

        /**
         * Restarts the launch flow with the given function, which route() then prefers over the
         * model's.
         */
        fun start(context: Context, function: AuthenticationFunction) {
            context.startActivity(Intent(context, SplashActivity::class.java).putExtra(EXTRA_FUNCTION, function))
        }
    }
}
