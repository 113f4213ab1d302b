/*
 * Base activity for the TV screens, extending BaseActivity. onCreate injects dependencies, then
 * starts observers that run only while the activity is resumed: SDK deep-link, questionnaire and
 * trigger events, in-app message links, and log-out events. Each log-out or sign-in path ends in a
 * login screen, whose result can rebuild the current activity. Every lifecycle callback is
 * forwarded to ActivityLifecycleEmitters, so observeDestroy and observeActivityState reflect this
 * activity's state. A debug overlay, shown only when the preference allows it, is re-shown on
 * create and on every fragment attach, and hidden after a delay.
 */
package injection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.base2.LogOutEvent
import app.cache.CacheInvalidator
import app.core.BaseActivity
import app.csat.DeepLinkAction2
import app.di.factory.DeepLinkResolver
import app.di3.TranslationService
import app.zenvoto.ZenvotoHelper
import app.lifecycle.ActivityLifecycleEmitters
import app.login.form.ApiModule
import app.login.support.PlaybackRestrictionChecker
import app.login.viewmodel.GenericActionsBottomSheet
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.model.consumable.Consumable
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.ui.DataAccessImpl
import app.ui.membericon.DebugOverlayView
import app.util.isGooglePlayServicesAvailable
import app.util.openSignup
import app.util.playAsset as launchPlayback
import app.util.putDeepLinkAction
import api.ConsentManager
import context.ContextHolder
import io.reactivex.Observable
import io.reactivex.Maybe
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import util.delayedZero
import java.util.concurrent.TimeUnit

/**
 * Subclasses tune the shared behaviour by overriding isLoginHandlingActivity,
 * rotateOnPhoneAllowed, applyOrientationPolicy and the observe functions.
 */
abstract class TvBaseActivity : BaseActivity() {
    lateinit var deepLinkManager: DeepLinkResolver
    lateinit var translator: TranslationService
    lateinit var zenvotoEventFlow: MutableStateFlow<Consumable<DeepLinkAction2>>
    /** The in-app message links that InAppMessagingDeepLinkActivity hands on. */
    lateinit var deepLinkFlow: MutableStateFlow<Consumable<String>>
    private var debugView: DebugOverlayView? = null
    /**
     * Subclasses add their Rx subscriptions here; all of them are disposed in onDestroy, before
     * the destroy event is dispatched.
     */
    val onDestroyDisposables = CompositeDisposable()
    lateinit var cacheCleaner: CacheInvalidator
    lateinit var logOutEvent: LogOutEvent
    lateinit var canPlayAsset: PlaybackRestrictionChecker
    lateinit var zenvotoHelper: ZenvotoHelper
    lateinit var sharedPrefs: UserPreferences
    lateinit var provisionRepository: ConsentManager
    /**
     * Receives a dispatch call from each lifecycle override below and serves observeDestroy and
     * observeActivityState.
     */
    private val lifecycleObservable = ActivityLifecycleEmitters()

    /**
     * Registered in a property initializer, so it exists before the activity is started. On
     * return, a TVApiMainActivity gets a fresh intent for the "home" discovery component with
     * force_update and is rebuilt through ExApplication. A TvApiDetailsActivity is simply
     * recreated. Other subclasses do nothing.
     */
    private val startTVAPILoginActivity: ActivityResultLauncher<ApiModule.RowClickListener> =
        registerForActivityResult(ApiModule()) {
            (this as? TVApiMainActivity)?.let { activity ->
                activity.intent = Intent().apply {
                    putExtra("component_type", ComponentType.DISCOVERY)
                    putExtra("component_id", "home")
                    putExtra("force_update", true)
                }
                ExApplication.recreateActivity(activity)
            }
            (this as? TvApiDetailsActivity)?.recreate()
        }
    /**
     * When true, onCreate skips log-out observation, in-app message links are ignored, and in-app
     * trigger events are left unconsumed.
     */
    open val isLoginHandlingActivity: Boolean = false
    open val rotateOnPhoneAllowed: Boolean = false

    open fun observeDestroy(): Maybe<Boolean> = lifecycleObservable.maybeDestroy

    /**
     * Holds the current hide countdown so a new call can cancel it.
     */
    private var timerJob: Job? = null

    /**
     * Reuses the stored overlay only while it is still inside the content view. Otherwise a new
     * overlay replaces it. If the content container is null, the new overlay is stored but not
     * attached.
     */
    private fun ensureDebugView() {
        val container = findViewById<ViewGroup>(android.R.id.content)
        val currentDebugView = debugView
        if (currentDebugView != null) {
            currentDebugView.bindValues()
            if (container?.findViewById<View>(R.id.tv_api_debug_view) != null) {
                currentDebugView.visibility = View.VISIBLE
                return
            }
        }
        val nextDebugView = DebugOverlayView(this)
        container?.addView(nextDebugView)
        debugView = nextDebugView
    }

    /**
     * Called from onCreate and on every fragment attach. Cancelling the previous job restarts the
     * countdown, so with the 5-second delay a fragment attached at 3 s keeps the overlay visible
     * until 8 s.
     */
    private fun showDebugOverlayTimed() {
        if (!sharedPrefs.isTvApiDebugEnabled()) return

        ensureDebugView()

        timerJob?.cancel()
        // Hide the debug overlay once the delay has passed
        timerJob = lifecycleScope.launchWhenResumed {
            delayedZero(DEBUG_OVERLAY_DELAY_SECONDS, TimeUnit.SECONDS).collect {
                debugView?.visibility = View.GONE
            }
        }
    }

    /**
     * collectLatest cancels a running block when a newer value arrives, so an action whose
     * openDeepLink is still suspended is then never consumed.
     */
    private fun observeZenvotoEvents() {
        lifecycleScope.launchWhenResumed {
            zenvotoEventFlow.collectLatest {
                // A null value means the action was already consumed, so it is skipped.
                val action = it.value ?: return@collectLatest
                when (action) {
                    is DeepLinkAction2.DeepLink -> openDeepLink(action)
                    is DeepLinkAction2.Csat -> openQuestionnaire(action)
                    is DeepLinkAction2.InAppTrigger -> {
                        // Returns before consume(), so the trigger stays set in the flow for a
                        // later collector.
                        if (isLoginHandlingActivity) {
                            return@collectLatest
                        }

                        zenvotoHelper.sendEvent(action.eventName)
                    }
                }
                // Clearing the value stops the action from running again when collection resumes
                // after a pause.
                it.consume()
            }
        }
    }

    /** An in-app message's link opens as the SDK's deep-link events do, once the log-in is behind. */
    private fun observeInAppMessageLinks() {
        if (isLoginHandlingActivity) return
        lifecycleScope.launchWhenResumed {
            // The link is consumed before the suspending resolve, so it is not opened a second
            // time even if the resolve is cancelled.
            deepLinkFlow.collect { link -> link.value?.let { link.consume(); openDeepLink(DeepLinkAction2.DeepLink(it)) } }
        }
    }

    private fun observeLogOutEvents() {
        // Lazily starts collecting the upstream on the first subscriber and keeps it until
        // lifecycleScope ends.
        val flow = logOutEvent.shareIn(lifecycleScope, SharingStarted.Lazily)
        lifecycleScope.launchWhenResumed {
            flow.collect {
                // LoginActivity ignores log-out events, so it does not open itself again. SAPI
                // opens LoginActivity with request code 0. TVAPI opens the TV API login as a
                // password change. Other values are ignored.
                when (this@TvBaseActivity) {
                    is LoginActivity -> { /* no-op */ }
                    else -> {
                        when (it) {
                            AuthenticationApi.SAPI -> {
                                //Open login screen
                                LoginActivity.launchLogin(context = this@TvBaseActivity, requestCode = 0)
                            }

                            AuthenticationApi.TVAPI -> {
                                //Open login screen
                                startTVAPILoginActivity.launch(
                                    ApiModule.RowClickListener(
                                        isPasswordChange = true
                                    )
                                )
                            }

                            else -> {}
                        }
                    }
                }
            }
        }
    }

    private fun openQuestionnaire(event: DeepLinkAction2.Csat) {
        WebPageActivity.start(
            this,
            event.pageUrl,
            translator.translate("sg.ui.csat.questionnaire")
        )
    }

    /**
     * Suspends while the URL is resolved, then always opens TVApiMainActivity carrying the
     * resolved action, whichever subclass received the event.
     */
    private suspend fun openDeepLink(event: DeepLinkAction2.DeepLink) {
        val action = deepLinkManager.resolveUrl(event.url)

        val intent = Intent(this, TVApiMainActivity::class.java).putDeepLinkAction(action)

        startActivity(intent)
    }

    /**
     * Bound to this activity's lifecycle. A result whose "logActionResponse" is missing or is not
     * a LogAction is ignored.
     */
    private fun registerLogActionListener() {
        supportFragmentManager.setFragmentResultListener("logAction", this) { _, result ->
            val logAction = result.getSerializable("logActionResponse") as? GenericActionsBottomSheet.LogAction
            if (logAction != null) {
                handleLogAction(logAction)
            }
        }
    }

    /**
     * Handles the choice made in the GenericActionsBottomSheet shown by openLoginDialog.
     * SIGN_IN_SAPI uses request code 4321, which onActivityResult passes to super. Only 1234
     * causes a recreate there.
     */
    fun handleLogAction(logAction: GenericActionsBottomSheet.LogAction) {
        when (logAction) {
            GenericActionsBottomSheet.LogAction.REGISTER -> {
                // Puts TvApiLoginActivity's companion in scope so its start can be called with
                // this activity as receiver.
                with(TvApiLoginActivity) {
                    this@TvBaseActivity.start(function = AuthenticationFunction.Register)
                }
            }

            GenericActionsBottomSheet.LogAction.SIGNUP -> {
                launchProvisionLoad()
            }

            GenericActionsBottomSheet.LogAction.SIGN_IN_TVAPI -> {
                startTVAPILoginActivity.launch(
                    ApiModule.RowClickListener(
                        annotation = AuthenticationFunction.Login,
                        isPasswordChange = false
                    )
                )
            }

            GenericActionsBottomSheet.LogAction.SIGN_IN_SAPI -> {
                LoginActivity.launchLogin(
                    context = this,
                    requestCode = 4321,
                    withCancel = true
                )
            }

            else -> {}
        }
    }

    /**
     * Returns the Job. It is cancelled with lifecycleScope, and then openSignup does not run.
     */
    protected fun launchProvisionLoad() = lifecycleScope.launch {
        val provisionResponse = provisionRepository.fetchProvision()
        openSignup(provisionResponse)
    }

    override fun attachBaseContext(newBase: Context) {
        // Every subclass therefore reads its resources through the context returned by
        // ContextHolder.wrap.
        super.attachBaseContext(ContextHolder.wrap(newBase))
    }

    /**
     * Shows at most one sign-in sheet at a time. After onSaveInstanceState the request is dropped,
     * since showing a DialogFragment then throws IllegalStateException.
     */
    protected fun openLoginDialog(withCancel: Boolean = false) {
        if (supportFragmentManager.fragments.any { it is GenericActionsBottomSheet }) {
            //There is a dialog already showing
            return
        }
        if (supportFragmentManager.isStateSaved.not()) {
            val loginRequiredSheet =
                GenericActionsBottomSheet(GenericActionsBottomSheet.Model.SignInRequiredModel, withCancel)
            loginRequiredSheet.show(supportFragmentManager, null)
        }
    }

    /**
     * The restriction check suspends inside lifecycleScope, so nothing happens if the activity is
     * destroyed first. A restricted asset opens the sign-in sheet without a cancel option.
     */
    fun playAsset(asset: ShortAsset, origin: String?, startingPoint: PlayerStartingPoint, autoPlay: Boolean) {
        lifecycleScope.launch {
            if (canPlayAsset.isPlaybackRestricted(asset)) {
                openLoginDialog()
            } else {
                this@TvBaseActivity.launchPlayback(asset, origin, startingPoint, autoPlay)
            }
        }
    }

    open fun observeActivityState(state: Int): Observable<out Activity> {
        return lifecycleObservable.getState(state)
    }

    /**
     * Runs before super.onCreate so the orientation is requested before the window is set up.
     * Tablets and subclasses that allow rotation keep the default.
     */
    open fun applyOrientationPolicy() {
        if (resources.getBoolean(R.bool.is_tablet) || rotateOnPhoneAllowed) {
            return
        }

        // Android 8.0 rejects orientation requests from translucent or floating activities, so on
        // that version only, a windowIsTranslucent data of -1 skips the lock.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            val outValue = TypedValue()
            this.theme.resolveAttribute(android.R.attr.windowIsTranslucent, outValue, true)
            val isTranslucentOrFloating = outValue.data == -1
            if (isTranslucentOrFloating) {
                return
            }
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Acts only when Google Play services is unavailable, by showing its error. Otherwise it has
     * no effect.
     */
    fun requireLogin() {
        if (!isGooglePlayServicesAvailable()) {
            DataAccessImpl.showPlayServicesError(this)
        }
    }

    @CallSuper
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result for 1234 rebuilds the activity and is not passed to super. Subclass overrides
        // must call super to keep this.
        if (requestCode == 1234) {
            recreate()
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * inject runs before the observers start because they read lateinit fields, which throw if
     * unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        applyOrientationPolicy()
        super.onCreate(savedInstanceState)

        ExApplication.appComponent().inject(this)
        lifecycleObservable.dispatchCreate(this)
        supportFragmentManager.registerFragmentLifecycleCallbacks(listener, true)
        observeZenvotoEvents()
        observeInAppMessageLinks()

        if (isLoginHandlingActivity.not()) {
            observeLogOutEvents()
        }
        registerLogActionListener()

        showDebugOverlayTimed()
    }

    /**
     * Initialized during construction, so it is ready before onCreate registers it. Registration
     * is recursive, so nested fragments also re-show the overlay.
     */
    private val listener = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
            super.onFragmentAttached(fm, f, context)
            showDebugOverlayTimed()
        }
    }

    override fun onDestroy() {
        onDestroyDisposables.dispose()
        lifecycleObservable.dispatchDestroy(this)
        super.onDestroy()
    }

    /**
     * Pause and stop are dispatched before super, and resume and start after it, so observers see
     * the activity as active only between those calls.
     */
    override fun onPause() {
        lifecycleObservable.dispatchPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleObservable.dispatchResume(this)
    }

    override fun onStart() {
        super.onStart()
        lifecycleObservable.dispatchStart(this)
    }

    override fun onStop() {
        lifecycleObservable.dispatchStop(this)
        super.onStop()
    }

    companion object {
        /**
         * Seconds the debug overlay stays visible after its last re-show.
         */
        private const val DEBUG_OVERLAY_DELAY_SECONDS = 5L
    }
}
