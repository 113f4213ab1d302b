/*
 * Runs a parental-control PIN screen that either verifies the PIN or walks through changing it,
 * then hands a PinResult back to the caller under the "action" extra. onCreate reads the requested
 * PinAction and may finish at once. It then binds views, subscribes to the view model and attaches
 * input listeners. Typed text goes to the view model once four characters are present. The view
 * model's state, error, loading and time streams then drive the message, the error view, the
 * progress bar and whether input is locked.
 */
package app.norvator.tv.norvator.parentalcontrol

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import app.util2.DateTimeUtils
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import norvaren.PinAction
import norvaren.PinResult
import norvaren.PinState
import app.actions.TrackingEvent
import app.ui.ActivityViewModelStoreProvider
import app.ui.ViewModelFactoryProvider
import app.ui.observeLiveData
import app.util.getScreenName
import app.di.settings.NorvaRenViewModel

class NorvaRenActivity : BaseActivity(), TrackingEvent {

	/**
	 * Scoped to this activity's view model store and built through the shared factory provider.
	 */
	private val norvaRenViewModel: NorvaRenViewModel by ViewModelLazy(
		NorvaRenViewModel::class,
		ActivityViewModelStoreProvider(this),
		ViewModelFactoryProvider,
	)

	private lateinit var pinEditText: EditText
	private lateinit var messageTextView: TextView
	private lateinit var errorTextView: TextView
	private lateinit var header: TextView
	private lateinit var progressBar: ContentLoadingProgressBar

	// With extras present, only an explicitly passed orientation is applied.
	override fun applyOrientationPolicy() {
		// Without extras the base policy applies; with extras, requestedOrientation is changed
		// only when an "orientation" value is present, and that value is cast to Int.
		intent.extras?.let { extras ->
			if (extras.get("orientation") != null) {
				requestedOrientation = extras.get("orientation") as Int
			}
		} ?: super.applyOrientationPolicy()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.parental_control_pin_activity)

		// A missing or non-PinAction "state" extra falls back to VERIFY.
		val currentState = (intent.extras?.getSerializable("state") as? PinAction) ?: PinAction.VERIFY

		// When "withoutAnyConditions" is true, the grace-period and enabled checks are skipped, so
		// the screen cannot close early here.
		if (!(intent.extras?.getBoolean("withoutAnyConditions") ?: false)) {
			startPinCheck(currentState)
		}

		bindViews()
		observeViewModel()
		initInputListeners()

		// The initial action runs only when canUseParentalControl returns true; otherwise no state
		// is set from here.
		getViewModel().apply {
			when (canUseParentalControl()) {
				true -> startWithAction(currentState)
				else -> {}
			}
		}
	}

	private fun startPinCheck(action: PinAction) {
		lifecycleScope.launch {
			// This runs in a coroutine while onCreate continues setup. The grace period shortcuts
			// only VERIFY, whereas disabled parental control reports success for either action.
			if (action == PinAction.VERIFY && getViewModel().isGracePeriodValid()) {
				finishWithResult(PinResult.SUCCESSFUL_VERIFICATION)
			} else if (!getViewModel().isParentalControlEnabled()) {
				finishWithResult(PinResult.SUCCESSFUL_VERIFICATION)
			}
		}
	}

	private fun requestChangePin() = getViewModel().setState(PinState.CHANGE)

	private fun requestPinError() = getViewModel().setState(PinState.PIN_ERROR)

	private fun requestVerifyPin() {
		getViewModel().setState(PinState.VERIFY)
	}

	private fun finishWithResult(result: PinResult) {
		setResult(RESULT_OK, Intent().apply { putExtra("action", result) })
		finish()
	}

	private fun getViewModel() = norvaRenViewModel

	private fun getEnteredPin(): String = pinEditText.text.toString()

	private fun handleAction(action: PinAction) {
		// A positive remaining time means attempts are blocked, so the error state replaces the
		// requested action (time 30 gives PIN_ERROR). Actions other than VERIFY and CHANGE set no
		// state.
		val isTooMany = getViewModel().getTimeState().value > 0
		if (isTooMany) {
			requestPinError()
		} else {
			when (action) {
				PinAction.VERIFY -> requestVerifyPin()
				PinAction.CHANGE -> requestChangePin()
				else -> {}
			}
		}
	}

	private fun disablePinInput() {
		pinEditText.isEnabled = false
		DateTimeUtils.hideKeyboard(pinEditText)
	}

	private fun startWithAction(action: PinAction) {
		// The countdown is refreshed first so that handleAction reads the current block time.
		getViewModel().updateCountdown()
		handleAction(action)
	}

	private fun attachInputListeners() {
		pinEditText.setOnEditorActionListener { _, actionId, event ->
			when {
				// Editor actions that arrive without a KeyEvent are not consumed. Submitting only
				// on ACTION_DOWN sends one PIN per key press, while returning true consumes both
				// down and up.
				event == null -> false
				getViewModel().isTooMany() -> false
				actionId == EditorInfo.IME_NULL ||
					actionId == EditorInfo.IME_ACTION_DONE -> {
					if (event.action == KeyEvent.ACTION_DOWN) submitPin(getEnteredPin())
					true
				}

				else -> false
			}
		}

		pinEditText.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
				val text = s.toString()

				// Submit as soon as four characters are entered
				if (text.length >= 4) {
					submitPin(text)
				} else {
					errorTextView.isVisible = false
				}
			}

			override fun afterTextChanged(s: Editable) {}
		})
	}

	private fun initInputListeners() {
		attachInputListeners()
	}

	private fun observeViewModel() {
		observeLiveData(this, getViewModel().getErrorMessage()) { errorMassage ->
			errorTextView.text = errorMassage
			errorTextView.isVisible = true
		}

		val timeState = getViewModel().getTimeState()
		// launchWhenResumed pauses collection while the screen is not resumed, so focus and the
		// keyboard are requested only in the foreground.
		lifecycleScope.launchWhenResumed {
			timeState.collect { time ->
				if (time <= 0) {
					pinEditText.requestFocus()
					showKeyboard()
				} else {
					lockInput()
				}
			}
		}

		// This collector is not tied to the resumed state and refreshes the blocked-attempts
		// message on every positive time value.
		lifecycleScope.launch {
			getViewModel().getTimeState().collect { time ->
				if (time > 0) showAttemptsBlocked(time)
			}
		}

		// PIN_ERROR only reveals the error view and leaves the message as it is. Every other state
		// hides the error, updates the prompt and finishes on either success state.
		observeLiveData(this, getViewModel().getCurrentState()) { state ->
			if (state != PinState.PIN_ERROR) {
				errorTextView.isVisible = false
				updateMessage(state)
				finishOnSuccess(state)
			} else {
				errorTextView.isVisible = true
			}
		}

		observeLiveData(this, getViewModel().getLoading(), ::setProgressVisible)

		val appMessageEvent = getViewModel().getAppMessageEvent()
		// Each app message event is reported to analytics as a page error under this screen's
		// name.
		lifecycleScope.launchWhenResumed {
			appMessageEvent.collect { event ->
				getViewModel().getAnalytics().trackPageError(
					getScreenName(),
					event.statusCode,
					event.message,
				)
			}
		}
	}

	private fun bindViews() {
		pinEditText = findViewById<EditText>(R.id.pin)!!
		errorTextView = findViewById<TextView>(R.id.error)!!
		messageTextView = findViewById<TextView>(R.id.message)!!
		header = findViewById<TextView>(R.id.header)!!
		progressBar = findViewById<ContentLoadingProgressBar>(R.id.progress_bar)!!

		setLabels()
	}

	private fun submitPin(pin: String) {
		// Only PINs whose length the view model accepts are sent. Clearing the field afterwards
		// re-enters onTextChanged with empty text.
		if (getViewModel().isValidPinLength(pin)) {
			getViewModel().submitPin(pin)
			pinEditText.text = Editable.Factory.getInstance().newEditable("")
		}
	}

	private fun finishOnSuccess(state: PinState) {
		when (state) {
			PinState.VERIFY_SUCCESSFUL -> finishWithResult(PinResult.SUCCESSFUL_VERIFICATION)
			PinState.CHANGE_SUCCESSFUL -> finishWithResult(PinResult.SUCCESSFUL_CHANGE)
			else -> {}
		}
	}

	private fun updateMessage(state: PinState) {
		if (state == PinState.PIN_ERROR) return

		messageTextView.text = when (state) {
			// VERIFY and CHANGE both prompt for the current PIN; unlisted states leave the message
			// blank.
			PinState.VERIFY -> translator.translate("sg.ui.parentalcontrol.pin.current")
			PinState.CHANGE -> translator.translate("sg.ui.parentalcontrol.pin.current")
			PinState.NEW -> translator.translate("sg.ui.parentalcontrol.pin.new")
			PinState.CONFIRM -> translator.translate("sg.ui.parentalcontrol.pin.new.confirm")
			else -> ""
		}
	}

	private fun setLabels() {
		pinEditText.hint = translator.translate("PIN")
		header.text = translator.translate("sg.ui.account.parentalcontrol")
	}

	private fun showKeyboard() {
		pinEditText.isEnabled = true
		pinEditText.requestFocus()
		val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		imm.showSoftInput(pinEditText, InputMethodManager.SHOW_IMPLICIT)
	}

	private fun setProgressVisible(shouldShow: Boolean) {
		progressBar.isVisible = shouldShow
	}

	/**
	 * Disables the field and hides the keyboard before asking the view model to run its timer.
	 */
	private fun lockInput() {
		disablePinInput()
		getViewModel().startTimer()
	}

	override fun getEventName(): String = "norvaren_page"

	private fun showAttemptsBlocked(time: Int) {
		// The remaining time is passed as an argument to the translated text.
		messageTextView.text = translator.translate("sg.ui.parental.attempts.block", time)
	}
}
