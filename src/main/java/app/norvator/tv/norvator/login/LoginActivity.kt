/*
 * Acts as the view of a LoginFlowListener presenter that drives the log-in steps. The presenter
 * calls back here to show progress, the list of log-in types, the retry, device and log-out
 * dialogs, and member selection. The activity starts each log-in method and the member screen for
 * a result, and it hands every result back to the presenter. Outcomes reach the caller through
 * setResult before the activity finishes.
 */
package app.norvator.tv.norvator.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.base.BaseActivity
import app.auth.SessionStarter
import app.di3.PermissionChecker
import app.login.LoginFlowListener
import app.login.LoginType
import app.login.LoginTypeMapper
import app.login.LoginView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.gdpr.GdprConfigureActivity
import app.norvator.tv.norvator.model.common.RetryOSDData
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.tvapi.members.MembersActivity
import app.ui.isTablet
import challenge.LoginActions
import kotlinx.android.synthetic.main.activity_login.login_progress
import kotlinx.android.synthetic.main.activity_login.login_types_list
import kotlinx.coroutines.suspendCancellableCoroutine
import messaging.token.MessagingTokenRefresher
import nl.wellaria.vlaanderen.R
import kotlin.coroutines.resume

/** Legacy IDX log-in: offers the log-in methods, or confirms a log-out when already logged in. */
class LoginActivity : BaseActivity(), LoginView, LoginActions {

    /**
     * These fields are filled by the inject call in onCreate and must not be read before it.
     */
    lateinit var presenter: LoginFlowListener
    lateinit var firebaseInitializer: MessagingTokenRefresher
    lateinit var permissionManager: PermissionChecker
    lateinit var backFromLoginUseCase: SessionStarter
    lateinit var loginView: LoginTypeMapper

    /**
     * The one dialog on screen; showDialog dismisses the old one before it keeps the new one, so
     * at most one is open.
     */
    private var dialog: AlertDialog? = null
    /**
     * True from showMemberSelection until the member screen returns, so the presenter can tell
     * whether it is open.
     */
    private var memberSelectionShown = false
    /**
     * Set by showChooseLoginType. When true, cancelling restarts the flow instead of finishing.
     */
    private var reloginOnCancel = false

    override fun getEventName() = "login"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, so the fields are set before anything below reads
        // them.
        ExApplication.appComponent().inject(this)
        super.onCreate(savedInstanceState)
        setup(getString(R.string.login_title), layoutInflater.inflate(R.layout.activity_login, null, false))
        // A recreated activity does not start the flow a second time.
        if (savedInstanceState != null) return
        // Only launchLogin sets this extra. A launch through start resumes the session instead.
        if (intent.getBooleanExtra(EXTRA_LOGIN_OR_LOGOUT, false)) {
            presenter.loginOrLogout(intent.getBooleanExtra(EXTRA_WITH_CANCEL, false))
        } else {
            presenter.onBackFromBackground(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The member-screen flag is cleared, but every result, this one included, still goes to
        // the presenter.
        if (requestCode == REQUEST_MEMBER) memberSelectionShown = false
        presenter.handleLoginActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Dismissed here so the dialog does not outlive the activity.
        dialog?.dismiss()
        super.onDestroy()
    }

    override fun setInProgress(inProgress: Boolean) {
        // The progress indicator and the list of types are never visible together.
        login_progress.visibility = if (inProgress) View.VISIBLE else View.GONE
        login_types_list.visibility = if (inProgress) View.GONE else View.VISIBLE
    }

    override fun onLoginSucceeded() = presenter.onBackFromBackground(false)

    override fun onLoginFailed() {
        setInProgress(false)
        showLoginError()
    }

    override fun isPairingMode(): Boolean = resources.displayMetrics.isTablet()

    override fun setLoginInProgress(isLoginAction: Boolean) {
        // A log-in, unlike a log-out, refreshes the messaging token. The result is set now and is
        // delivered when the activity finishes.
        if (isLoginAction) firebaseInitializer.refreshToken()
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_IS_LOGIN, isLoginAction))
    }

    override fun setResultPending(withResult: Boolean) {
        // On cancel the caller gets RESULT_CANCELED. With reloginOnCancel set, the flow starts
        // over here instead of closing.
        if (!withResult) {
            setResult(Activity.RESULT_CANCELED)
            if (reloginOnCancel) presenter.onBackFromBackground(false) else finish()
            return
        }
        // With a result, the one set earlier by setLoginInProgress stays in place and the activity
        // closes.
        finish()
    }

    override fun isLoginRequired(): Boolean = !sharedPrefs.isLoggedIn()

    override fun showChooseLoginType(loginTypes: List<LoginType>, shouldReloginOnCancellation: Boolean) {
        reloginOnCancel = shouldReloginOnCancellation
        setInProgress(false)
        login_types_list.adapter = LoginItemAdapter(this, R.layout.login_type_item, loginTypes, loginView)
        // Each type opens the activity that LoginTypeMapper picks for it, and that activity's
        // result returns through onActivityResult.
        login_types_list.setOnItemClickListener { _, _, position, _ ->
            startActivityForResult(Intent(this, loginView.getActivityClass(loginTypes[position])), REQUEST_LOGIN_TYPE)
        }
        // Focusing the list lets a remote or keyboard pick a type at once.
        login_types_list.requestFocus()
    }

    override fun showLoginError() {
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show()
    }

    override fun showRetryOsd(osdData: RetryOSDData) {
        setInProgress(false)
        // A message with no translation is shown as it is.
        showDialog(AlertDialog.Builder(this)
            .setMessage(translator.translate(osdData.message) ?: osdData.message)
            .setPositiveButton(R.string.login_retry) { _, _ -> osdData.retryAction() }
            .setNegativeButton(R.string.login_cancel) { _, _ -> setResultPending(false) })
    }

    override fun dismissLoginDialog() {
        dialog?.dismiss()
        dialog = null
    }

    override fun showDevices(devices: List<DeviceEntry>, secret: String) {
        setInProgress(false)
        // Each device is listed by its name, or by its id when it has no name. The chosen device
        // goes to the presenter together with the secret.
        showDialog(AlertDialog.Builder(this)
            .setTitle(R.string.login_too_many_devices)
            .setItems(devices.map { it.name ?: it.id }.toTypedArray()) { _, which ->
                presenter.onDeviceLoggedIn(devices[which], secret)
            }
            .setNegativeButton(R.string.login_cancel) { _, _ -> setResultPending(false) })
    }

    /**
     * Suspends the presenter until a button is pressed: true logs out, false keeps the session.
     * The dialog cannot be cancelled with back or by a tap outside it.
     */
    override suspend fun awaitLoginConfirmation(): Boolean = suspendCancellableCoroutine { cont ->
        showDialog(AlertDialog.Builder(this)
            .setMessage(R.string.login_logout_confirm)
            .setPositiveButton(R.string.login_logout) { _, _ -> cont.resume(true) }
            .setNegativeButton(R.string.login_cancel) { _, _ -> cont.resume(false) }
            .setCancelable(false))
    }

    override fun showPostLoginScreen() {
        startActivity(Intent(this, GdprConfigureActivity::class.java))
    }

    override fun showMemberSelection() {
        memberSelectionShown = true
        startActivityForResult(Intent(this, MembersActivity::class.java), REQUEST_MEMBER)
    }

    override fun isMemberSelectionShown(): Boolean = memberSelectionShown

    private fun showDialog(builder: AlertDialog.Builder) {
        dismissLoginDialog()
        dialog = builder.show()
    }

    companion object {
        private const val EXTRA_LOGIN_OR_LOGOUT = "login_or_logout"
        private const val EXTRA_WITH_CANCEL = "with_cancel"
        const val EXTRA_IS_LOGIN = "is_login"
        /**
         * Request codes of the log-in type screens and the member screen, which onActivityResult
         * tells apart.
         */
        private const val REQUEST_LOGIN_TYPE = 2
        private const val REQUEST_MEMBER = 4

        /** Resumes the stored session, or offers the log-in methods when there is none. */
        fun start(activity: Activity, requestCode: Int = 0) {
            activity.startActivityForResult(Intent(activity, LoginActivity::class.java), requestCode)
        }

        /** Logs in, or asks to log out when already logged in; withCancel re-offers log-in when cancelled. */
        fun launchLogin(context: Activity, requestCode: Int, withCancel: Boolean = false) {
            // Both extras are read in onCreate, which passes withCancel to
            // presenter.loginOrLogout.
            context.startActivityForResult(
                Intent(context, LoginActivity::class.java)
                    .putExtra(EXTRA_LOGIN_OR_LOGOUT, true)
                    .putExtra(EXTRA_WITH_CANCEL, withCancel),
                requestCode
            )
        }
    }
}
