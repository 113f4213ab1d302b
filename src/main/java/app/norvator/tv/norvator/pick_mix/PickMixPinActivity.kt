/*
 * Shows a PIN entry screen for pick and mix and returns RESULT_OK once the presenter confirms the
 * PIN, or RESULT_CANCELED when the user cancels. The activity creates its own presenter, attaches
 * itself as the PickMixPinView and hands over the launch extras. The presenter then calls back
 * into showPrompt, onPinVerified, onError or showPinMismatch. Input reaches submitEnteredPin from
 * the keyboard action, the submit button and the Runnable given to ParentalControlViewModel, while
 * every text change is forwarded to that view model. The progress bar is shown on each submit and
 * hidden again by whichever result callback runs.
 */
package app.norvator.tv.norvator.pick_mix

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.parentalcontrol.ParentalControlViewModel
import app.norvator.tv.norvator.playback.cast.CastDevicesRepository
import app.norvator.tv.norvator.util.params.FormatUtils

import com.google.android.material.button.MaterialButton

import javax.inject.Inject

import nl.wellaria.vlaanderen.R

class PickMixPinActivity : BaseActivity(), PickMixPinView {

    /** ==================================================================================
     *  Dependencies
     */

    override val pageName: String get() = "pick_mix_pin_page"
    override val layoutId: Int get() = R.layout.pick_mix_pin_activity
    private val presenter: PickMixPinPresenter = PickMixPinPresenterImpl()

    /** ==================================================================================
     *  DataProvider
     */

    private var dataProvider: DataProvider = ExApplication.appInjector.dataProvider()

    /** ==================================================================================
     *  ViewModel
     */

    private lateinit var viewModel: ParentalControlViewModel

    @Inject
    lateinit var castDevicesRepository: CastDevicesRepository

    /** ==================================================================================
     *  Lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        // Injection has to run before the view model is built, because castDevicesRepository is a
        // lateinit field and is passed straight into the constructor below.
        ExApplication.appInjector.appComponent().inject(this)
        val submitAction = Runnable { submitEnteredPin() }
        viewModel = ParentalControlViewModel(
            2,
            submitAction,
            dataProvider,
            castDevicesRepository
        )

        setToolbarTitle(R.string.pick_and_mix)

        // The presenter is attached before handleExtras so that any view callback it makes while
        // reading the extras already has a target.
        presenter.attach(this, dataProvider)

        presenter.handleExtras(intent.extras)

        setupListeners()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /** ==================================================================================
     *  Helpers
     */

    private fun cancelPin() {
        hideKeyboard()
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun hideKeyboard() {
        FormatUtils.hideKeyboard(findViewById<EditText>(ViewIds.pin)!!)
    }

    /**
     * Register all listeners.
     */
    private fun setupListeners() {
        findViewById<EditText>(ViewIds.pin)!!.setOnEditorActionListener { v, actionId, event ->
            var dispose = false
            // Key events are ignored while the view model reports processing, so a held or
            // repeated key cannot start a second verification.
            if (event != null && !viewModel.isProcessing().value!!) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        submitEnteredPin()
                    }
                    // The event is consumed for both key down and key up, but only the down event
                    // submits, so one press gives exactly one submit.
                    dispose = true
                }
            }
            dispose
        }

        findViewById<EditText>(ViewIds.pin)!!.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clearing the field in submitEnteredPin also lands here, so the view model sees
                // an empty PIN right after each submit.
                viewModel.onPinChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun submitEnteredPin() {
        // The text is read before the field is cleared, otherwise the presenter would receive an
        // empty string.
        val enteredPin = findViewById<EditText>(ViewIds.pin)!!.text.toString()
        findViewById<EditText>(ViewIds.pin)!!.text = Editable.Factory.getInstance().newEditable("")
        findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar)!!.visibility = View.VISIBLE
        presenter.verifyPin(enteredPin)
    }

    /**
     * Error setter
     */
    private fun showError(errorMessage: String) {
        findViewById<TextView>(ViewIds.error)!!.text = errorMessage
        findViewById<TextView>(ViewIds.error)!!.visibility = View.VISIBLE
        // Hiding the progress bar here ends the loading state for every error path, including PIN
        // mismatches.
        findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar)!!.visibility = View.GONE
    }

    /** ==================================================================================
     *  Callbacks - PickMixPinView
     */

    override fun onPinVerified() {
        findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar)!!.visibility = View.GONE
        setResult(RESULT_OK)
        finish()
    }

    override fun onError(errorMessage: String) = showError(errorMessage)

    override fun showPrompt() {
        findViewById<TextView>(ViewIds.message2)!!.text = getString(R.string.pick_mix_pin_head_2, FormatUtils.formatTime(System.currentTimeMillis(), true))
        // The submit and cancel buttons only react after the presenter has called showPrompt,
        // because their click listeners are registered here and not in onCreate.
        findViewById<MaterialButton>(ViewIds.submit_button)!!.setOnClickListener {
            submitEnteredPin()
        }
        findViewById<MaterialButton>(ViewIds.cancel_button)!!.setOnClickListener {
            cancelPin()
        }
    }

    override fun showPinMismatch() {
        showError(resources.getString(R.string.entered_pin_doesn_t_match_n_enter_pin_again))
    }
}
