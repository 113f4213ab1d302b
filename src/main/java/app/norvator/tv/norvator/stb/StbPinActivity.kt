/*
 * Asks for the set-top box PIN and returns it to the caller as an activity result. onCreate
 * injects the cast repository and builds a ParentalControlViewModel that receives returnEnteredPin
 * as a callback. It then sets up the PIN field and both buttons and opens the keyboard. The PIN
 * leaves only through returnEnteredPin, reached from the submit button, the keyboard action or the
 * view model, which puts it under "pin_result_extra" with RESULT_OK. Cancel returns
 * RESULT_CANCELED with no data. A caller can open the screen with the "incorrect pin" extra set to
 * true to show a mismatch error at once.
 */
package app.norvator.tv.norvator.stb

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.common.ui.BaseActivity
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.playback.cast.CastDevicesRepository
import app.norvator.tv.norvator.parentalcontrol.ParentalControlViewModel
import app.norvator.tv.norvator.utils.params.FormatUtils
import app.norvator.tv.norvator.utils.analytics.AnalyticsPage
import com.google.android.material.button.MaterialButton
import javax.inject.Inject
import nl.wellaria.vlaanderen.R

class StbPinActivity : BaseActivity(), AnalyticsPage {

    override fun getPageName(): String = "norvaren_page"

    /**
     * Read once when the activity object is built.
     */
    private val dp: DataProvider = ExApplication.dataProvider
    private lateinit var viewModel: ParentalControlViewModel

    @Inject
    lateinit var castDevicesRepository: CastDevicesRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.parental_control_pin_activity)

        // Injection must come before the view model is built, because castDevicesRepository is
        // lateinit and passed into it.
        ExApplication.appComponent.inject(this)

        viewModel = ParentalControlViewModel(
            2,
            { returnEnteredPin() },
            dp,
            castDevicesRepository
        )

        val progressBar = findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar)!!
        // Hidden from the start; showError hides it again whenever an error appears.
        progressBar.visibility = View.GONE
        findViewById<TextView>(ViewIds.pin_title)!!.apply { setText(R.string.stb_pin_check) }
        checkIncorrectPinExtra()
        setupPinInput()
        showKeyboard(findViewById(ViewIds.pin)!!)

        findViewById<MaterialButton>(ViewIds.submit_button)!!.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View) {
                returnEnteredPin()
            }
        })

        findViewById<MaterialButton>(ViewIds.cancel_button)!!.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View) {
                cancelPin()
            }
        })
    }

    private fun checkIncorrectPinExtra() {
        // Only an explicit true shows the error. A missing intent, missing extras or a missing key
        // give null or false, and no error appears.
        if (intent?.extras?.getBoolean("incorrect pin") == true) {
            showError(getString(R.string.entered_pin_doesn_t_match_n_enter_pin_again))
        }
    }

    private fun cancelPin() {
        FormatUtils.hideKeyboard(findViewById<EditText>(ViewIds.pin)!!)
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun setupPinInput() {
        findViewById<EditText>(ViewIds.pin)!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                val loadingData = viewModel.isLoading()
                // The value may be null before anything is posted; only true blocks submission.
                val loading: Boolean? = loadingData.value
                // A load in progress consumes the action without submitting.
                if (loading == true) {
                    return true
                }
                // Hardware Enter arrives as IME_ACTION_UNSPECIFIED. Only a null event or ACTION_DOWN
                // submits, so a key press that sends down and up returns the PIN once.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                        returnEnteredPin()
                    }
                    return true
                }
                // Other actions are left to the default handling.
                return false
            }
        })

        findViewById<EditText>(ViewIds.pin)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each edit passes the whole current text, not just the changed part.
                viewModel.onPinChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun returnEnteredPin() {
        val pin = findViewById<EditText>(ViewIds.pin)!!.text.toString()
        // Clearing the field after reading it fires onTextChanged again, so the view model also
        // receives an empty PIN before the result is set.
        findViewById<EditText>(ViewIds.pin)!!.text = Editable.Factory.getInstance().newEditable("")
        val result = Intent().apply {
            putExtra("pin_result_extra", pin)
        }
        setResult(RESULT_OK, result)
        // The result must be set before finish so the caller receives it.
        finish()
    }

    private fun showError(message: String) {
        findViewById<TextView>(ViewIds.error)!!.apply {
            text = message
            visibility = android.view.View.VISIBLE
        }
        // Hides the spinner so the error is not shown together with a loading state.
        findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar)!!.visibility = android.view.View.GONE
    }

    private fun showKeyboard(editText: EditText) {
        editText.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The flag 1 is InputMethodManager.SHOW_IMPLICIT, so the system may decline to open the
        // keyboard.
        imm.showSoftInput(editText, 1)
    }
}
