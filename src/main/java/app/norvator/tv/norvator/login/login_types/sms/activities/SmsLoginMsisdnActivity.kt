/*
 * Asks for the user's phone number in the SMS login flow and submits it through SmsLoginPresenter.
 * onCreate restores the saved number and hint flag, then builds activityActions before the
 * presenter that needs them. It then calls requestMsisdn, and the presenter answers through
 * showError with a raw number. A nine-digit value is used directly and the input is hidden;
 * anything else shows the input and may open the Play Services phone-number picker once. After a
 * send, the presenter calls showPairingId, which opens SmsLoginCodeActivity. An OK result from
 * that screen or from the SSO screen is passed back, and this activity finishes.
 */
package app.norvator.tv.norvator.login.login_types.sms.activities

import loginflow.ActivityActions
import app.actions.AnalyticsTracker
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient
import app.di3.AppComponent
import javax.inject.Inject
import kotlinx.android.synthetic.main.sms_login_msisdn_activity_layout.*
import nl.wellaria.vlaanderen.R
import app.sms.login.SmsLoginPresenter
import app.ui.AppComponentHolder
import app.ui.DataAccessImpl
import app.util.isGooglePlayServicesAvailable

class SmsLoginMsisdnActivity : SmsLoginBaseActivity() {

    companion object {
        /**
         * Shared by the SMS code screen and the SSO screen, so onActivityResult treats an OK
         * result from either in the same way.
         */
        private const val LOGIN_ACTIVITY_REQUEST_CODE = 3
        /**
         * Request code for the picker's intent sender; it differs from LOGIN_ACTIVITY_REQUEST_CODE
         * so the two kinds of result can be told apart.
         */
        private const val RESOLVE_HINT = 11
        private const val PHONE_NUMBER_LENGTH = 9
    }

    override fun getEventName(): String = "smsloginmsisdn_page"

    @Inject
    lateinit var dataProvider: AppComponent

    /**
     * The getter runs on every access, so each tracking call reads AppComponentHolder afresh.
     */
    private val engagementInstance : AnalyticsTracker
        get() = AppComponentHolder.getApiComponent()

    @Inject
    lateinit var appsFlyerManager: app.analytics.AnalyticsTracker

    private var isSendCodeEnabled: Boolean = false

    /**
     * Becomes true once showError has received a nine-digit number; from then on sending stays
     * enabled even though the input is hidden.
     */
    private var isMsisdnAvailable: Boolean = false

    private lateinit var activityActions: ActivityActions

    /**
     * Regex.matches needs the whole string to match: "612345678" passes, while "+612345678" and
     * "61234567" fail.
     */
    private val msisdnRegex = """\d{9}""".toRegex()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ExApplication.injector().inject(this)

        val view = layoutInflater.inflate(R.layout.sms_login_msisdn_activity_layout, null, false)
        setup(translator.translate("sg.ui.action.signin"), view)

        // Reads savedInstanceState, so on a first launch phoneNumber and hintShowed keep the
        // values they already have.
        restoreState(savedInstanceState)
        setupActivityActions()

        presenter = SmsLoginPresenter(
                dataProvider,
                observeDestroy(),
                paringTransaction,
                this,
                activityActions,
                appsFlyerManager
        )

        // The answer arrives later through showError, which chooses between the detected number
        // and manual entry.
        presenter.requestMsisdn()

        initViews()
    }

    private fun setupActivityActions() {
        activityActions = object : ActivityActions(this) {

            // Builds a dismissable dialog whose title and message share one key and shows it
            // through showDialogOnMain.
            override fun onError() {
                engagementInstance.trackBackPressed()

                dialog = AlertDialog.Builder(this@SmsLoginMsisdnActivity)
                        .setTitle(translator.translate("sg.ui.signin.sms.phone.error"))
                        .setMessage(translator.translate("sg.ui.signin.sms.phone.error"))
                        .setPositiveButton(translator.translate("sg.ui.action.ok")) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setCancelable(true)
                        .create()

                DataAccessImpl.showDialogOnMain(this@SmsLoginMsisdnActivity, dialog)
            }

            // Swaps the spinner and the whole content view, so only one of them is visible at a
            // time.
            override fun showProgress(show: Boolean) {
                progress_bar.setVisibility(if (show) View.VISIBLE else View.GONE)
                content.setVisibility(if (show) View.GONE else View.VISIBLE)
            }
        }
    }

    private fun restoreState(savedData: Bundle?) {
        // An empty bundle is treated like no bundle and leaves both fields untouched.
        if (savedData != null && !savedData.isEmpty) {
            phoneNumber = savedData.getString("SmsLoginMsisdnActivity.extraPhoneNumber", "")
            hintShowed = savedData.getBoolean("SmsLoginMsisdnActivity.extraHintShowed")
        }
    }

    private fun submitMsisdn(msisdn: String) {
        // An empty string is sent as null, and the tracker learns whether a number was present: ""
        // sends null and false, while "612345678" sends the string and true.
        val presumablyEmpty = TextUtils.isEmpty(msisdn)
        engagementInstance.trackLoginMethodChanged(!presumablyEmpty)

        presenter.submitPhoneNumber(msisdn.takeUnless { presumablyEmpty })
    }

    private fun updateSendButton() {
        val phone = smsLoginActivityMsisdn.text?.toString() ?: ""

        // Either a detected number or nine typed characters enable sending; once a number is
        // detected, the hidden field's length no longer matters.
        isSendCodeEnabled = isMsisdnAvailable || phone.length == PHONE_NUMBER_LENGTH

        sendCode.isEnabled = isSendCodeEnabled
        sendCode.alpha = if (isSendCodeEnabled)
            1.0f else 0.5f
    }

    private fun initViews() {
        updateSendButton()

        smsLoginActivityMsisdn.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Copying each edit into phoneNumber lets showPairingId forward the typed number
                // to the code screen.
                phoneNumber = editable.toString()
                updateSendButton()
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        // Set after the watcher is attached, so the restored number also passes through it and
        // refreshes the button.
        smsLoginActivityMsisdn.setText(phoneNumber)

        sendCode.text = translator.translate("sg.ui.signin.sms.authentication.send")

        sendCode.setOnClickListener {
            onSendClicked()
        }

        smsLoginTitle.text = translator.translate("sg.ui.freereg.login.bottom")

        smsLoginTitle.setOnClickListener {
            onSsoLoginClicked()
        }

        textInputLayout.hint = translator.translate("sg.ui.signin.sms.phone.question")
    }

    private fun onSendClicked() {
        // Reads the field's current text; submitMsisdn turns an empty field into null.
        submitMsisdn(smsLoginActivityMsisdn.text.toString())
        appsFlyerManager.logSendCode()
    }

    private fun onSsoLoginClicked() {
        engagementInstance.trackOnboardingCompleted()
        // The result returns under LOGIN_ACTIVITY_REQUEST_CODE and is handled in onActivityResult.
        startActivityForResult(
                Intent(
                        this,
                        SSOLoginActivity::class.java
                ), LOGIN_ACTIVITY_REQUEST_CODE
        )
    }

    /**
     * The extra keys must match those read by SmsLoginCodeActivity.restoreState; the phone number
     * is added only when it is non-empty, and otherwise that screen shows its placeholder.
     */
    override fun showPairingId(encryptedMsisdn: String) {
        val i = Intent(this@SmsLoginMsisdnActivity, SmsLoginCodeActivity::class.java)
                .apply {
                    putExtra("SmsLoginCodeActivity.encryptedmsisdn", encryptedMsisdn)
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        putExtra("SmsLoginMsisdnActivity.extraPhoneNumber", phoneNumber)
                    }
                }
        engagementInstance.trackAccessEvent("smslogincode_page")
        // Started for a result, so a successful login there also closes this screen.
        startActivityForResult(i, LOGIN_ACTIVITY_REQUEST_CODE)
    }

    override fun showError(rawMsisdn: String) {
        // A whole-string nine-digit match means the number is used as it is and manual entry is
        // hidden.
        if (msisdnRegex.matches(rawMsisdn)) {
            phoneNumber = rawMsisdn
            isMsisdnAvailable = true
            textInputLayout.visibility = View.GONE
            updateSendButton()
        } else {
            smsLoginActivityMsisdn.setPrefix(getString(R.string.phone_number_format))

            // Offer the phone number hint picker once, when Play Services are available
            if (isGooglePlayServicesAvailable() && !hintShowed) {
                val hintRequest = HintRequest.Builder()
                        .setPhoneNumberIdentifierSupported(true)
                        .setHintPickerConfig(
                                CredentialPickerConfig.Builder().setShowCancelButton(true)
                                        .build()
                        )
                        .build()
                val googleApiClient = GoogleApiClient.Builder(this)
                        .addApi(Auth.CREDENTIALS_API)
                        .build()
                val schemaIntent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest)
                // Set before the launch so that later showError calls skip the picker; resetting
                // it on SendIntentException lets a later call try again.
                hintShowed = true
                try {
                    startIntentSenderForResult(
                            schemaIntent.intentSender,
                            RESOLVE_HINT,
                            null,
                            0,
                            0,
                            0
                    )
                } catch (e: IntentSender.SendIntentException) {
                    hintShowed = false
                }

            }
            // Refreshes the button for manual entry, where only nine typed characters enable it.
            updateSendButton()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result from the code or SSO screen is passed back with its data, and this screen
        // closes.
        if (resultCode == Activity.RESULT_OK && requestCode == LOGIN_ACTIVITY_REQUEST_CODE) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        if (requestCode == RESOLVE_HINT && resultCode == Activity.RESULT_OK) {
            val credential = data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
            // Regex.matches needs the whole id to be a plus sign followed by 1 to 11 digits.
            if (credential != null && credential.id?.matches("^[+][0-9]{1,11}".toRegex()) == true) {
                // Drops the first three characters of the picked number
                val msisdn = credential.id.substring(3, credential.id.length)
                // For example, "+12345678901" becomes "345678901", nine characters, and the text
                // watcher then enables the send button.
                smsLoginActivityMsisdn.setText(msisdn)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes teardown on to the presenter after the base class's own onDestroy.
        presenter.onDestroy()
    }
}
