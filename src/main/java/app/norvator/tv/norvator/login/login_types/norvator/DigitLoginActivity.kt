/*
 * Collects a four-character pairing code in a single field and sends it to the presenter's
 * pairWithCode as soon as it reaches that length, either from a text change or an Enter key press.
 * Each edit clears the error on the input layout, and onContentReady shows the incorrect-PIN error
 * there again.
 */
package app.norvator.tv.norvator.login.login_types.norvator

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import app.ui.imageoverlay.addTextChangedCallback
import app.util2.DateTimeUtils
import com.google.android.material.textfield.TextInputLayout
import login.BaseLoginActivity
import nl.wellaria.vlaanderen.R

class DigitLoginActivity : BaseLoginActivity() {

    override fun getEventName(): String = "digitlogin_page"
    override val contentLayoutId: Int get() = R.layout.digit_login_activity

    override fun setupViews() {
        enableSoftInputOnFocus(findViewById<EditText>(R.id.pairing_code_edit_text)!!)
        val pinInput = findViewById<EditText>(R.id.pairing_code_edit_text)!!
        // The hint reuses screenTitle, so it falls back to an empty string when no translation is
        // found.
        pinInput.hint = screenTitle
        pinInput.requestFocus()
        DateTimeUtils.showKeyboard(pinInput)
        // Every change clears the error and submits once the code is complete
        pinInput.addTextChangedCallback {
            findViewById<TextInputLayout>(R.id.code_input_layout)!!.error = null
            findViewById<TextInputLayout>(R.id.code_input_layout)!!.isErrorEnabled = false
            // Every edit runs trySubmit, so typing "123" sends nothing, and typing a fourth
            // character sends "1234" at once.
            trySubmit()
        }
        pinInput.setImeActionLabel(translator.translate("sg.ui.action.ok"), KeyEvent.KEYCODE_ENTER)
        pinInput.setOnEditorActionListener { _, _, event ->
            event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN && trySubmit()
        }
        findViewById<TextView>(R.id.code_input_description)!!.text = translator.translate("sg.ui.signin.mob.pairing.desc")
    }

    private fun trySubmit(): Boolean {
        val code = findViewById<EditText>(R.id.pairing_code_edit_text)!!.text.toString()
        // The length must match exactly. Any shorter or longer text returns false and nothing is
        // sent.
        if (code.length == MAX_CODE_LENGTH) {
            presenter.pairWithCode(code)
            return true
        }
        return false
    }

    override val screenTitle: String get() = translator.translate("sg.ui.action.login.pairing").orEmpty()

    override fun onContentReady() {
        findViewById<TextInputLayout>(R.id.code_input_layout)!!.error = translator.translate("sg.ui.pin.status.incorrect")
        findViewById<TextInputLayout>(R.id.code_input_layout)!!.isErrorEnabled = true
    }

    companion object {
        private const val MAX_CODE_LENGTH = 4
    }
}
