/*
 * Shows a username and password form whose login button passes both field texts to
 * presenter.login. An Enter key-down in the password field clicks that button. The create-account
 * and forgotten-password buttons are only shown when their flavor URL is non-empty, and they open
 * that URL in WebPageActivity. Edits in either field clear the error on the password layout, and
 * onContentReady puts the wrong-username-or-password error back.
 */
package app.norvator.tv.norvator.login.login_types.norvator

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.ui.imageoverlay.addTextChangedCallback
import app.util2.DateTimeUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import login.BaseLoginActivity
import nl.wellaria.vlaanderen.R

class PassLoginActivity : BaseLoginActivity() {

    override fun getEventName(): String = "passlogin_page"
    override val contentLayoutId: Int get() = R.layout.pass_login_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }

    override fun setupViews() {
        // With an empty URL the button keeps its layout visibility and never gets a click
        // listener.
        if (flavorConstants.createAccountUrl.isNotEmpty()) {
            findViewById<MaterialButton>(R.id.create_account_button)!!.visibility = View.VISIBLE
            findViewById<MaterialButton>(R.id.create_account_button)!!.setOnClickListener { openWebPage(flavorConstants.createAccountUrl) }
        }
        if (flavorConstants.forgotPasswordUrl.isNotEmpty()) {
            findViewById<MaterialButton>(R.id.forgotten_password_button)!!.visibility = View.VISIBLE
            findViewById<MaterialButton>(R.id.forgotten_password_button)!!.setOnClickListener { openWebPage(flavorConstants.forgotPasswordUrl) }
        }
        enableSoftInputOnFocus(findViewById<EditText>(R.id.login_edit_text)!!)
        val usernameField = findViewById<EditText>(R.id.login_edit_text)!!
        usernameField.requestFocus()
        DateTimeUtils.showKeyboard(usernameField)
        usernameField.addTextChangedCallback { clearError() }
        findViewById<EditText>(R.id.password_field)!!.addTextChangedCallback { clearError() }
        findViewById<EditText>(R.id.password_field)!!.setImeActionLabel(translator.translate("sg.ui.action.ok"), KeyEvent.KEYCODE_ENTER)
        findViewById<EditText>(R.id.password_field)!!.setOnEditorActionListener { _, _, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                // Routing Enter through callOnClick means the keyboard and the button share the
                // single login path defined below.
                findViewById<MaterialButton>(R.id.login_btn)!!.callOnClick()
                true
            } else {
                // Other events, including a null event from an IME action, are not consumed.
                false
            }
        }
        findViewById<MaterialButton>(R.id.login_btn)!!.setOnClickListener {
            // Both texts are read at click time and passed as they are, with no check for empty
            // fields.
            presenter.login(
                findViewById<EditText>(R.id.login_edit_text)!!.text.toString(),
                findViewById<EditText>(R.id.password_field)!!.text.toString()
            )
        }
        // These labels are set even on buttons that stay hidden because their URL is empty.
        findViewById<MaterialButton>(R.id.create_account_button)!!.text = translator.translate("sg.ui.signin.register.button")
        findViewById<EditText>(R.id.password_field)!!.hint = translator.translate("sg.ui.password.label")
        findViewById<MaterialButton>(R.id.login_btn)!!.text = translator.translate("sg.ui.action.login")
        // The username hint uses the same translation key as the login button text.
        findViewById<EditText>(R.id.login_edit_text)!!.hint = translator.translate("sg.ui.action.login")
        findViewById<MaterialButton>(R.id.forgotten_password_button)!!.text = translator.translate("sg.ui.signin.password.forgot.short")
    }

    /**
     * Both fields clear the password layout, because that layout is the only place the login error
     * is shown.
     */
    private fun clearError() {
        findViewById<TextInputLayout>(R.id.password_input_layout)!!.error = null
        findViewById<TextInputLayout>(R.id.password_input_layout)!!.isErrorEnabled = false
    }

    private fun openWebPage(url: String) {
        WebPageActivity.start(this, url)
    }

    override val screenTitle: String get() = translator.translate("sg.ui.action.login.loginpass").orEmpty()

    override fun onContentReady() {
        findViewById<TextInputLayout>(R.id.password_input_layout)!!.error = translator.translate("sg.ui.signin.wrong_username_password")
        findViewById<TextInputLayout>(R.id.password_input_layout)!!.isErrorEnabled = true
    }
}
