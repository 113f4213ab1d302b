package app.norvator.tv.norvator.tvapi.members

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.gdpr.GdprConfigureActivity
import app.norvator.tv.norvator.gdpr.GdprConfigureActivity.ConfigureSource
import app.norvator.tv.norvator.login.LoginActivity
import app.base2.BaseCastActivity
import io.reactivex.disposables.CompositeDisposable
import extensions.plusAssign
import kotlinx.android.synthetic.main.activity_members.rootView
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import member.EditMemberFragment
import app.member.ui.MembersListFragment
import app.member.ui.MembersViewModel
import app.member.ui.showRootWarning
import nl.wellaria.vlaanderen.R
import screens.getScreenName
import app.actions.TrackingEvent
import app.ui.ActivityViewModelStoreProvider
import app.ui.AppComponentHolder
import app.ui.ConsentEvent
import app.ui.DialogHelper
import app.ui.ViewModelFactoryProvider
import views.setWindowInsetsListener

class MembersActivity : BaseCastActivity(), TrackingEvent {

    companion object

    private val activityViewModel: MembersViewModel by ViewModelLazy(
            MembersViewModel::class,
            ActivityViewModelStoreProvider(this),
            ViewModelFactoryProvider
    )

    override fun getPresenter() = activityViewModel
    override val eventName: String
        get() = ""
    override val isLoginHandlingActivity: Boolean = true

    private var translationY = 0f
    private val disposable = CompositeDisposable()

    override fun applyOrientationPolicy() {
        // Phones are locked to portrait. Tablets keep the orientation they were given.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate so the fragment container already exists when
        // the fragment manager re-adds restored fragments.
        setContentView(R.layout.activity_members)
        super.onCreate(savedInstanceState)
        applyOrientationPolicy()

        disposable += activityViewModel.reloginTrigger
                .subscribe(this::onReloginRequest, this::logError)

        when (intent.action) {
            "ACTION_CREATE_MEMBER_FORCED" -> {
                // A null member makes the edit screen create a new member. This branch replaces
                // whatever is in the container, even on recreation.
                activityViewModel.setMemberToEdit(null)
                AppComponentHolder.getInstance().onForcedMemberCreation()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container, EditMemberFragment())
                        .commit()
            }
            else -> {
                // After recreation the fragment manager has already restored the fragment, so the
                // list is only added, and the mode only set from the intent action, on a fresh
                // start.
                if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
                    MembersListFragment.factory.add(supportFragmentManager, R.id.fragment_container)
                    activityViewModel.setModeFromAction(intent.action)
                }
            }
        }

        activityViewModel.errorHandler.observe(this, Observer { onErrorMessage(it) })
        rootView.setWindowInsetsListener { _, insets ->
            translationY = insets.stableInsetBottom.toFloat() + insets.systemWindowInsetBottom
            insets
        }

        dismissProgress()
        observeGdprRequests()
        observeAppMessages()

        // warn the user whenever a rooted device is detected
        sessionHandler.rootDetected().run {
            // Collection pauses while not resumed, so a warning is only shown on a visible screen.
            // It is cancelled with the lifecycle.
            lifecycleScope.launchWhenResumed {
                collect {
                    showRootWarning()
                }
            }
        }
    }

    private fun onReloginRequest(unit: Unit?) = with(sharedPrefs) {
        // The selected member is reset to "0" before login. The activity finishes so back does not
        // return to it.
        selectedMemberId = "0"
        LoginActivity.start(this@MembersActivity)
        finish()
    }

    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    override fun onBackPressed() {
        val isListFragmentActive = supportFragmentManager.findFragmentById(R.id.fragment_container) is MembersListFragment

        // While the list is shown in edit mode, back only clears choose-member mode. In
        // choose-member mode it is ignored, so back never leaves the list in either mode.
        if (isListFragmentActive && activityViewModel.isEditMode) {
            activityViewModel.isChooseMemberMode = false
            return
        }

        if (isListFragmentActive && activityViewModel.isChooseMemberMode) {
            return
        }

        super.onBackPressed()
    }

    override fun onDestroy() {
        // Result code 0 equals Activity.RESULT_CANCELED.
        setResult(0, resultIntent)
        super.onDestroy()
        disposable.dispose()
    }

    /* -- utilities -- */

    private fun onErrorMessage(errorMessage: String) {
        showErrorMessage(errorMessage)
    }

    private fun showErrorMessage(errorMessage: String) {
        hideKeyboard()

        DialogHelper.showSnackbar(
                rootView,
                if (errorMessage.isBlank()) translator.translate("sg.ui.error.something.wrong") else errorMessage, translationY
        )
    }

    private fun hideKeyboard() {
        val immManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        immManager.hideSoftInputFromWindow(rootView.windowToken, 0)
    }

    private val resultIntent = Intent()

    private fun observeAppMessages() {
        activityViewModel.appMessageEvent.run {
            // As with the root warning, app messages are only tracked while the activity is
            // resumed.
            lifecycleScope.launchWhenResumed {
                collect {
                    activityViewModel.analytics.trackAppMessage(getScreenName(), it.statusCode, it.message)
                }
            }
        }
    }

    private fun observeGdprRequests() = activityViewModel.consent.observe(this, Observer { handleGdprRequest(it) })

    private fun handleGdprRequest(unit: Unit) {
        lifecycleScope.launch {
            val consentEvent = DialogHelper.showConsentDialog(this@MembersActivity)
            when (consentEvent) {
                is ConsentEvent.AllowEvent -> activityViewModel.enterAddMode()
                is ConsentEvent.DisallowEvent -> activityViewModel.exitAddMode()
                is ConsentEvent.ConfigureEvent -> startActivityForResult(
                    GdprConfigureActivity.createIntent(this@MembersActivity, ConfigureSource.POPUP),
                        3)
            }
            // Runs after the dialog closes, for every outcome including configure.
            activityViewModel.trackFirstTimeAction(consentEvent)
        }
    }
}
