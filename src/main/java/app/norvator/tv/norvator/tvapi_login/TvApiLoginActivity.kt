/*
 * Runs a login screen that picks its first step from launch extras, shows every step as a fragment
 * in one container, and reacts to flows from a single LoginViewModel. Login results, retry
 * prompts, device-removal requests and logout events are collected only while the activity is
 * resumed. A successful login either finishes with OK or opens member selection, whose result
 * switches the member or finishes. Results from child fragments are fed back into the view model.
 * Back handling depends on a force-login extra, which logout also writes into this activity's own
 * intent.
 */
package app.norvator.tv.norvator.tvapi_login

import app.actions.TrackingEvent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi_login.login.LoginError
import app.norvator.tv.norvator.model.tvapi_login.login.LoginSuccess
import app.auth.LogoutListener
import app.base2.BaseCastActivity
import app.devices.RemoveDeviceFragment
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn
import landing.WelcomeFragment
import app.login.support.LoginViewModel
import app.member.ui.MemberSelection
import app.member.ui.MembersActivityContract
import nl.wellaria.vlaanderen.R
import app.login.viewmodel.SteppedAuthFragment
import app.ui.ActivityViewModelStoreProvider
import app.ui.DataAccessImpl
import app.ui.FragmentResultAdapter
import app.ui.ViewModelFactoryProvider
import app.ui.finishWithOk
import app.ui.lastFragment
import app.ui.setImmersive
import app.util.getColorCompat

class TvApiLoginActivity : BaseCastActivity(), LogoutListener, TrackingEvent {
    /**
     * getPresenter returns this instance, so every presenter call in the activity goes to the same
     * LoginViewModel.
     */
    private val activityViewModel by ViewModelLazy(
        LoginViewModel::class,
        ActivityViewModelStoreProvider(this),
        ViewModelFactoryProvider
    )

    private lateinit var content: View
    private lateinit var fragmentContainerView: FragmentContainerView
    override fun shouldShowProgressOnCreate(): Boolean = false

    override fun getPresenter(): LoginViewModel = activityViewModel
    override fun getEventName(): String = EVENT_NAME
    override val isLoginHandlingActivity: Boolean = true

    /**
     * A true "key_login_result" starts a fresh login and leaves the progress dialog showing;
     * false, or a missing key, returns to the welcome screen and hides the dialog.
     */
    private val resultListener: (String, Bundle) -> Unit = { _: String, result: Bundle ->
        showProgressDialog()
        if (result.getBoolean("key_login_result")) {
            getPresenter().startFreshLogIn()
        } else {
            showLoginFragment()
            dismissProgressDialog()
        }
    }

    /**
     * Only a non-null "result_key" string triggers a stored-token login with that value; a missing
     * key does nothing.
     */
    private val removeDeviceResultListener: (String, Bundle) -> Unit = { _: String, result: Bundle ->
        result.getString("result_key")?.let {
            getPresenter().logInWithStoredToken(it)
        }
    }

    /**
     * The first matching branch wins: while a RemoveDeviceFragment exists, the view model decides
     * what happens. Otherwise default back runs only if the back stack is non-empty or login is
     * not forced, so with an empty stack and forced login the press is ignored.
     */
    override fun onBackPressed() {
        when {
            supportFragmentManager.fragments.any { it is RemoveDeviceFragment } -> confirmLoginExit()
            supportFragmentManager.backStackEntryCount > 0 || !intent.getBooleanExtra(EXTRA_FORCE_LOGIN, false) -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_container)
        fragmentContainerView = findViewById(R.id.fragment_container)!!
        // On a first start the container stays hidden until a fragment is placed; after recreation
        // both this and the extras handling are skipped, because the fragment manager restores its
        // fragments.
        if (savedInstanceState == null) {
            fragmentContainerView.visibility = View.GONE
        }
        content = findViewById(android.R.id.content)!!
        setImmersive()
        if (savedInstanceState == null) {
            handleIntentExtras()
        }
        // Collectors and result listeners are registered on every onCreate, including after
        // recreation.
        loginFlowEvents()
        observeLogOutEvents()
        supportFragmentManager.setFragmentResultListener(
                "key_login_request_code", this, FragmentResultAdapter(resultListener)
        )
        supportFragmentManager.setFragmentResultListener(
            "req_remove_device", this, FragmentResultAdapter(removeDeviceResultListener)
        )
        // Pads the bottom by the system window inset and passes the insets on unchanged.
        if (isPhone) {
            content.setOnApplyWindowInsetsListener(::applyBottomInsetPadding)
        }
    }

    private fun applyBottomInsetPadding(view: View, insets: WindowInsets): WindowInsets {
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, insets.systemWindowInsetBottom)
        return insets
    }

    private fun handleIntentExtras() {
        // The safe cast gives null for a missing or foreign value, which falls through to the next
        // branch; the stored-token option defaults to true, so a plain launch tries the saved
        // token first.
        val authFunction = intent.getSerializableExtra(EXTRA_AUTHENTICATION_FUNCTION) as? AuthenticationFunction
        val logInWithSavedSsoToken = intent.getBooleanExtra(EXTRA_LOGIN_WITH_SAVED_SSO_TOKEN, true)
        when {
            authFunction != null -> replaceContentFragment(SteppedAuthFragment(authFunction))
            logInWithSavedSsoToken -> getPresenter().logInWithStoredToken()
            else -> showLoginFragment()
        }
    }

    private fun loginFlowEvents() {
        // launchWhenResumed suspends collection while not resumed, so fragment commits and dialogs
        // happen only in the resumed state.
        lifecycleScope
                .launchWhenResumed {
                    getPresenter().loginResult.collect {
                        when (it) {
                            is LoginError -> showLoginIfNoFragments()
                            is LoginSuccess -> routeAfterLogin(it.pickMember)
                        }
                    }
                }

        lifecycleScope
                .launchWhenResumed {
                    getPresenter().retryEvent.collect {
                        DataAccessImpl.showRetryDialog(this@TvApiLoginActivity, it.message, it.retryAction)
                    }
                }

        lifecycleScope.launchWhenResumed {
            getPresenter().removeDeviceEvent.collect {
                replaceContentFragment(RemoveDeviceFragment(model = it))
            }
        }
    }

    /**
     * An error during a stepped-auth or device-removal screen leaves that screen in place; the
     * welcome screen appears only when nothing is shown yet.
     */
    private fun showLoginIfNoFragments() {
        if (supportFragmentManager.fragments.isEmpty()) {
            showLoginFragment()
        }
    }

    private fun routeAfterLogin(pickMember: Boolean) {
        if (pickMember) {
            // The container is visible only around the launch call and is hidden again right after
            // it.
            fragmentContainerView.visibility = View.VISIBLE
            pickMemberLauncher.launch("ACTION_CHOOSE_MEMBER_FORCED")
            fragmentContainerView.visibility = View.GONE
        } else {
            finishWithOk()
        }
    }

    private fun showLoginFragment() {
        replaceContentFragment(WelcomeFragment())
    }

    private fun replaceContentFragment(fragment: Fragment) {
        fragmentContainerView.visibility = View.VISIBLE
        // Sets the content background each time a fragment is placed.
        content.setBackgroundColor(getColorCompat(R.color.background))
        supportFragmentManager.commit {
            replace(fragmentContainerView.id, fragment)
        }
    }

    override fun onLogoutCompleted() {
        // Pop the back stack until only one fragment is left.
        while (supportFragmentManager.fragments.size > 1 && supportFragmentManager.popBackStackImmediate());

        val isWelcomeFragment = supportFragmentManager.lastFragment() is WelcomeFragment
        if (!isWelcomeFragment) {
            showLoginFragment()
            // Marks this intent as forced, so a later back press with an empty back stack cannot
            // leave the welcome screen.
            intent.putExtra(EXTRA_FORCE_LOGIN, true)
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private val pickMemberLauncher: ActivityResultLauncher<String> =
            registerForActivityResult(MembersActivityContract(), ::onMemberPicked)

    private fun onMemberPicked(memberSelection: MemberSelection) {
        // A selection without a member finishes with OK instead of switching.
        memberSelection.selectedMember?.let { getPresenter().switchMember(it) } ?: finishWithOk()
    }

    companion object {
        private const val EXTRA_AUTHENTICATION_FUNCTION = "key_extra_function"
        private const val EXTRA_LOGIN_WITH_SAVED_SSO_TOKEN = "key_extra_login_with_saved_sso"
        private const val EXTRA_FORCE_LOGIN = "key_extra_force_login"
        private const val EVENT_NAME = "logon_page"

        /**
         * Each argument becomes an extra; the authentication function is added only when non-null.
         */
        fun Context.start(
            function: AuthenticationFunction? = null,
            logInWithSavedSsoToken: Boolean = true,
            forceLogIn: Boolean = false
        ) {
            startActivity(Intent(this, TvApiLoginActivity::class.java).apply {
                function?.let {
                    putExtra(EXTRA_AUTHENTICATION_FUNCTION, it)
                }
                putExtra(EXTRA_LOGIN_WITH_SAVED_SSO_TOKEN, logInWithSavedSsoToken)
                putExtra(EXTRA_FORCE_LOGIN, forceLogIn)
            })
        }
    }

    private fun observeLogOutEvents() {
        // SharingStarted.Eagerly starts collecting the upstream at creation, not at the first
        // resume.
        val logOutEvents = getPresenter().logOutEvent.shareIn(lifecycleScope,
                SharingStarted.Eagerly)
        lifecycleScope.launchWhenResumed {
            logOutEvents.collect {
                // Each logout event starts a new instance with forced login; its saved-token
                // option keeps the default true.
                this@TvApiLoginActivity.start(forceLogIn = true)
            }
        }
    }

    private fun confirmLoginExit() {
        // Leaving the device-removal step is handed to the view model together with this activity.
        getPresenter().backFromLogin(this)
    }
}
