/*
 * Collects the SMS code for the phone-number login and hands it to SmsLoginPresenter. onCreate
 * must inject dependencies and read the launching intent's extras into encryptedMsisdn, rawMsisdn,
 * phoneNumber and smsCode. It then builds activityActions, and only after that the presenter,
 * which receives them. Typing keeps smsCode and the submit button in step. Submit sends
 * encryptedMsisdn together with the code, and resend asks the presenter to submit the stored
 * number again. When the presenter calls showPairingId, the new encrypted value replaces
 * encryptedMsisdn and smsCode is cleared.
 */
package app.norvator.tv.norvator.login.login_types.sms.activities

import loginflow.ActivityActions
import app.actions.AnalyticsTracker
import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import app.norvator.tv.norvator.ExApplication
import javax.inject.Inject
import kotlinx.android.synthetic.main.sms_login_code_activity_layout.*
import nl.wellaria.vlaanderen.R
import app.sms.login.SmsLoginPresenter
import app.ui.DataAccessImpl

class SmsLoginCodeActivity : SmsLoginBaseActivity() {

    companion object {
        private const val TAG = "SmsLoginCodeActivity"
        /**
         * The exact length the submit button requires; onSubmitClicked itself only rejects a blank
         * code.
         */
        private const val SMS_CODE_LENGTH = 6
    }

    override fun getEventName(): String = "smslogincode_page"

    @Inject
    lateinit var appsFlyerManager : app.analytics.AnalyticsTracker

    private lateinit var activityActions: ActivityActions

    private var encryptedMsisdn: String? = null

    var smsCode: String = ""

    /**
     * Read from the application component when the object is constructed, unlike appsFlyerManager,
     * which is set only by inject in onCreate.
     */
    private val engagement: AnalyticsTracker = ExApplication.appComponent().analyticsTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ExApplication.injector().inject(this)

        val view = layoutInflater.inflate(R.layout.sms_login_code_activity_layout, null, false)
        setup(translator.translate("sg.ui.signin.title"), view)
        initActionBar()

        // Reads intent.extras, not savedInstanceState, so the values come from the launching
        // intent; when there are no extras, the button and label texts set in restoreState are
        // skipped too.
        restoreState(intent.extras)

        setupActivityActions()

        // Must follow setupActivityActions, because reading the lateinit activityActions before
        // assignment throws.
        presenter = SmsLoginPresenter(
                ExApplication.appComponent().mediaRouter,
                observeDestroy(),
                paringTransaction,
                this,
                activityActions,
                appsFlyerManager
        )
        // Runs after restoreState, so the button state and the shown number use the restored
        // smsCode and phoneNumber.
        initViews()
    }

    private fun setupActivityActions() {
        activityActions = object : ActivityActions(this) {

            // Builds a dismissable dialog whose title and message use the same key, keeps it in
            // the inherited dialog field and shows it through showDialogOnMain.
            override fun onError() {
                engagement.trackPinEntered()

                dialog =
                        AlertDialog.Builder(this@SmsLoginCodeActivity, R.style.AlertDialogTheme)
                                .setTitle(translator.translate("sg.ui.pin.status.incorrect"))
                                .setMessage(translator.translate("sg.ui.pin.status.incorrect"))
                                .setPositiveButton(translator.translate("sg.ui.action.ok")) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .setCancelable(true)
                                .create()

                DataAccessImpl.showDialogOnMain(this@SmsLoginCodeActivity, dialog)
            }

            // Swaps the spinner and the code entry so that only one of them is visible at a time.
            override fun showProgress(show: Boolean) {
                progress_bar.setVisibility(if (show) View.VISIBLE else View.GONE)
                sms_code_container.setVisibility(if (show) View.GONE else View.VISIBLE)
            }
        }
    }

    private fun restoreState(savedData: Bundle?) {
        if (savedData == null) {
            return
        }

        // Keys must match those put by SmsLoginMsisdnActivity.showPairingId; that sender puts
        // neither the raw msisdn nor a typed code, so those fall back to null and empty.
        encryptedMsisdn = savedData.getString("SmsLoginCodeActivity.encryptedmsisdn")
        rawMsisdn = savedData.getString("SmsLoginMsisdnActivity.extraRawMsisdn")
        phoneNumber = savedData.getString("SmsLoginMsisdnActivity.extraPhoneNumber", "")
        smsCode = savedData.getString("SmsLoginCodeActivity.typedCode", "")

        smsResend.text = translator.translate("sg.ui.action.sms.resend")
        auth.text = translator.translate("sg.ui.signin.sms.authenticate.button")
        smsPinTitle.text = translator.translate("sg.ui.signin.sms.enter.pin.label")
    }

    private fun updateSubmitButton() {
        // Both checks must pass: "123456" enables the button, while "12345" or six spaces leave it
        // disabled at half opacity.
        val enable = smsCode.isNotBlank() && smsCode.length == SMS_CODE_LENGTH
        auth.isEnabled = enable
        auth.alpha = if (enable)
            1.0f else 0.5f
    }

    private fun initViews() {
        updateSubmitButton()

        auth.setOnClickListener {
            onSubmitClicked()
        }

        smsResend.setOnClickListener {
            onResendClicked()
        }

        // Falls back to the dotted placeholder string when no number came with the intent.
        val msisdn: String = if (phoneNumber.isNotBlank()) phoneNumber
                else getString(R.string.sms_phone_number_dots)

        smsCodeActiviyMsisdn.text = getString(R.string.phone_number_format) + msisdn

        smsCodeInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Copies every edit into smsCode, so updateSubmitButton and onSubmitClicked see
                // the current text.
                smsCode = editable.toString()
                updateSubmitButton()
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun onSubmitClicked() {
        if (smsCode.isBlank()) {
            Log.d(TAG, "tried to Authenticate with empty code")
            return
        }
        engagement.trackSettingsOpened()
        presenter.submitChallenge(encryptedMsisdn, smsCode)
    }

    private fun onResendClicked() {
        // A blank number becomes null, so the presenter receives no number rather than an empty
        // string.
        val msisdn = if (phoneNumber.isBlank()) null else phoneNumber
        engagement.trackAppForegrounded()

        presenter.submitPhoneNumber(msisdn)
    }

    /**
     * Storing the new value pairs the next submit with it, and resetting smsCode keeps the old
     * code from being sent with it.
     */
    override fun showPairingId(encryptedMsisdn: String) {
        this.encryptedMsisdn = encryptedMsisdn
        smsCode = ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes teardown on to the presenter after the base class's own onDestroy.
        presenter.onDestroy()
    }
}
