/*
 * Builds an authentication form at runtime from a server response and keeps it in step with the
 * shared view model. renderAuthResponse appends views to one LinearLayout in a fixed order:
 * inputs, form links, the proceed button, the OTP resend button and countdown, then the other
 * links. Field edits, checkbox toggles and link taps are pushed into the view model. Coroutines
 * collect canProceed, timer and validation to enable buttons, tick the countdown and show errors.
 * Text layouts are registered by form key so that errors, keyboard hiding and resume can reach
 * them, and clearValidation drops them together with the collectors when the view is destroyed.
 */
package app.login.form

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.coroutineScope
import app.auth.xml.cancelAll
import app.login.support.BaseAuthFragment
import app.login.support.filterFormLinks
import app.login.support.filterNonFormLinks
import app.login.support.getLinkGravity
import app.login.support.getValidationMessage
import app.login.viewmodel.LoginViewModel2
import app.norvator.tv.norvator.model.extensions.applySpan
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult
import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.FormType
import app.norvator.tv.norvator.model.tvapi_login.response.Link
import app.norvator.tv.norvator.model.tvapi_login.response.RenderType
import app.norvator.tv.norvator.model.tvapi_login.response.ValidationMessage
import app.norvator.tv.norvator.model.tvapi_login.response.removePrefix
import app.ui.DataAccessImpl
import app.ui.FragmentProvider
import app.ui.ViewModelFactoryProvider
import app.ui.ViewModelStoreProvider
import app.ui.addArguments
import app.ui.addKeyboardListener
import app.ui.hideKeyboard
import app.ui.removeKeyboardListener
import app.ui.stringArgument
import app.ui.imageoverlay.addTextChangedCallback
import app.ui.imageoverlay.bindPlaceholderText
import app.ui.imageoverlay.configureFormEndIcon
import app.ui.imageoverlay.configureFormField
import app.ui.imageoverlay.enableLinkMovement
import app.ui.imageoverlay.getHelperTextView
import app.ui.imageoverlay.inflateLayout
import app.ui.imageoverlay.setErrorText
import app.ui.imageoverlay.setTextOrHide
import app.util.getColorCompat
import app.util.space
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import nl.wellaria.vlaanderen.R
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

abstract class AuthFormFragment(@LayoutRes rootLayoutId: Int, eventBase: String?) :
    BaseAuthFragment<LoginViewModel2>(rootLayoutId) {

    /**
     * Bound to the arguments key that the init block fills, and reassigned by onLinkAction after
     * recover or create-account taps, so later events use the new base.
     */
    protected var eventBase by stringArgument(EVENT_BASE_KEY)
    override val viewModel by viewModels<LoginViewModel2>(
        factoryProducer = ViewModelFactoryProvider
    )
    /**
     * The most recently rendered primary button. It stays null when the response result is not
     * Proceed, in which case the keyboard Done action does nothing.
     */
    private var proceedButton: MaterialButton? = null
    /**
     * Maps each text field's form key to its layout. A second input with the same key replaces the
     * earlier entry, so only the last layout gets errors, focus clearing and the resume sync.
     */
    private val validationViewMap = ConcurrentHashMap<String, TextInputLayout>()
    /**
     * Collector jobs started while rendering. They are cancelled together in clearValidation, so
     * each render does not leave older collectors updating views that are gone.
     */
    private val observeJobs = mutableListOf<Job>()
    /**
     * Last keyboard state reported by the listener. It is kept so that focus is cleared only on a
     * visible-to-hidden change, not on every layout pass while the keyboard is hidden.
     */
    private var keyboardIsVisible: Boolean = false
    private var keyboardVisibilityListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    init {
        // A null eventBase adds nothing, so the property then reads whatever the arguments already
        // hold under that key.
        if (eventBase != null) addArguments(bundleOf(EVENT_BASE_KEY to eventBase))
    }

    /**
     * Subclasses may override this. The base version asks the view model to proceed and, for any
     * render type other than Otp, resets the resend preferences to enabled with a time of 0.
     */
    protected open fun onProceedClicked(renderType: RenderType?, formInputs: List<FormInput>) {
        viewModel.proceedWithInput()
        if (renderType != RenderType.Otp) viewModel.sharedPrefs.let {
            it.setResendEnabled(true)
            it.setResendTime(0)
        }
    }

    protected suspend fun renderAuthResponse(parentLayout: LinearLayout, authResponse: AuthenticationResponse) {
        authResponse.formInputs?.let { renderFormInputs(parentLayout, it) }
        renderLinks(parentLayout, filterFormLinks(authResponse.links))
        // The proceed button exists only for a Proceed result. It gets a bottom margin only when
        // no resend label follows it, because the resend button brings its own bottom margin.
        if (authResponse.authenticationResult == AuthenticationResult.Proceed)
            renderPrimaryButton(
                parentLayout,
                authResponse.proceedLabel ?: "",
                authResponse.resendLabel == null,
                authResponse.renderType,
                authResponse.formInputs ?: emptyList()
            )
        // This runs even without a proceed button and renders nothing unless the render type is
        // Otp.
        renderOtpResponse(parentLayout, authResponse)
        renderLinks(parentLayout, filterNonFormLinks(authResponse.links))
    }

    protected suspend fun renderSimpleText(parentLayout: LinearLayout, label: String) {
        // Available to subclasses for plain lines of text. The view is added before the suspending
        // translation, so it keeps its position in the layout even while the text is still empty.
        val textView = parentLayout.inflateLayout(R.layout.item_simple_text) as TextView
        parentLayout.addView(textView)
        textView.text = viewModel.translateArrayAsync(label)
    }

    private suspend fun renderPrimaryButton(
        parentLayout: LinearLayout,
        label: String,
        isLastButton: Boolean,
        renderType: RenderType?,
        formInputs: List<FormInput>
    ) {
        val button = parentLayout.inflateLayout(R.layout.item_primary_button) as MaterialButton
        parentLayout.addView(button)
        button.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = parentLayout.context.space()
            if (isLastButton) bottomMargin = topMargin
        }
        button.text = viewModel.translateArrayAsync(label)
        button.setOnClickListener { onProceedClicked(renderType, formInputs) }
        // Starts disabled. The collector below enables it only while resumed and only as
        // canProceed emits.
        button.isEnabled = false
        proceedButton = button
        observeJobs += viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            viewModel.canProceed.collect { proceedButton?.isEnabled = it }
        }
    }

    private suspend fun renderSecondaryButton(
        parentLayout: LinearLayout,
        label: String,
        labelParams: List<String>?
    ) {
        val button = parentLayout.inflateLayout(R.layout.item_secondary_button) as MaterialButton
        parentLayout.addView(button)
        // The label parameters feed both the translation and, through their first element, the
        // classifyInput value that is sent with the resend event.
        button.text = viewModel.translateAsync(label, labelParams.orEmpty())
        button.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = parentLayout.context.space()
        }
        button.setOnClickListener { onResendTriggered(viewModel.classifyInput(labelParams?.firstOrNull())) }

        // Resending is only possible once the countdown has run out
        observeJobs += viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            viewModel.timer.collect {
                // For example, a timer of 3 keeps the button disabled; 0 or any negative value
                // enables it.
                button.isEnabled = it <= 0L
            }
        }
    }

    private suspend fun renderOtpResponse(parentLayout: LinearLayout, authenticationResponse: AuthenticationResponse) {
        // The message is only used for Otp responses, yet it is computed for every response.
        val validationMessage =
            authenticationResponse.validation?.let { getValidationMessage(it) }
        if (authenticationResponse.renderType == RenderType.Otp) {
            renderOtpMessage(
                parentLayout,
                validationMessage,
                authenticationResponse.labelParams,
                if (authenticationResponse.resendable == true) authenticationResponse.resendLabel else null
            )
        }
    }

    private suspend fun renderOtpMessage(
        parentLayout: LinearLayout,
        validationMessage: ValidationMessage?,
        labelParams: List<String>?,
        resendLabel: String?
    ) {
        if (resendLabel != null) {
            renderSecondaryButton(
                parentLayout,
                resendLabel,
                validationMessage?.labelParams ?: labelParams
            )
        }
        renderCountdownText(parentLayout, validationMessage)
    }

    private suspend fun renderCountdownText(parentLayout: LinearLayout, validationMessage: ValidationMessage?) {
        val timerText = parentLayout.inflateLayout(R.layout.item_simple_text) as TextView
        parentLayout.addView(timerText)
        val dateFormatter = SimpleDateFormat(COUNTDOWN_PATTERN, Locale.getDefault()).apply {
            // The timer is formatted as a duration rather than a clock time, so UTC keeps the
            // local offset out of the minutes.
            timeZone = TimeZone.getTimeZone("UTC")
        }
        val color = parentLayout.context.getColorCompat(R.color.titleColor)
        // The first validation parameter goes into both messages, and an empty string is used when
        // there is none.
        val arg = validationMessage?.labelParams?.firstOrNull() ?: ""
        observeJobs += viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            viewModel.timer.collect { elapsedTime ->
                val time = dateFormatter.format(elapsedTime * 1000)
                if (elapsedTime <= 0L) {
                    timerText.text = viewModel.translateArrayAsync(
                        "sg.ui.sso.otp.timer_expired",
                        arrayOf(arg),
                    )
                } else {
                    timerText.text = viewModel.translateArrayAsync(
                        "sg.ui.sso.otp.timer_countdown",
                        arrayOf(arg, time)
                    ).applySpan(arg, ForegroundColorSpan(color))
                        .applySpan(time, ForegroundColorSpan(color))
                }
            }
        }
    }

    private suspend fun renderFormInputs(parentLayout: LinearLayout, formInputs: List<FormInput>) {
        // Values already in the view model's inputMap are handed to each field, so a re-render
        // shows what the user entered before.
        val inputMap = viewModel.inputMap
        formInputs.forEach {
            when (it.type) {
                FormType.Text, FormType.Number, FormType.Password -> renderTextInput(
                    parentLayout,
                    it,
                    inputMap[it.key]
                )
                FormType.Checkbox -> renderCheckbox(parentLayout, it, inputMap[it.key])
                else -> {}
            }
        }
    }

    private suspend fun renderCheckbox(parentLayout: LinearLayout, formInput: FormInput, initialValue: String?) {
        val chk = parentLayout.inflateLayout(R.layout.item_checkbox) as MaterialCheckBox
        parentLayout.addView(chk)
        // Any non-blank stored value counts as checked, whatever its content.
        chk.isChecked = !initialValue.isNullOrBlank()
        chk.text = viewModel.translateToCharSequence(formInput.label.orEmpty())
        chk.enableLinkMovement()
        chk.setOnCheckedChangeListener { _, isChecked ->
            viewModel.updateInput(
                formInput.key,
                if (isChecked) formInput.value.orEmpty() else ""
            )
        }
    }

    private suspend fun renderLinks(parentLayout: LinearLayout, links: List<Link>) {
        links.forEach {
            val linkLayout = parentLayout.inflateLayout(R.layout.item_link) as LinearLayout
            parentLayout.addView(linkLayout)
            // Each link gets its own row, whose gravity comes from getLinkGravity for that link.
            linkLayout.gravity = getLinkGravity(it)
            val title = linkLayout.findViewById<TextView>(R.id.title)!!
            title.text = viewModel.translateArrayAsync(it.label.orEmpty())
            title.setOnClickListener { _ -> onLinkAction(it) }
            linkLayout.findViewById<TextView>(R.id.subtitle)!!.apply {
                // The subtitle is translated only when a description label exists, and null is
                // passed otherwise.
                setTextOrHide(it.descriptionLabel?.let { v -> viewModel.translateArrayAsync(v) })
            }
        }
    }

    private suspend fun renderTextInput(parentLayout: LinearLayout, formInput: FormInput, inputValue: String?) {
        val dataInputLayout = parentLayout.inflateLayout(R.layout.item_text_input) as TextInputLayout
        parentLayout.addView(dataInputLayout)
        val textInput = dataInputLayout.findViewById<TextInputEditText>(R.id.text_input)!!
        dataInputLayout.helperText = formInput.descriptionLabel?.let {
            viewModel.translateToCharSequence(it)
        }
        dataInputLayout.getHelperTextView()?.let { helperTv ->
            helperTv.enableLinkMovement()
        }
        dataInputLayout.hint = viewModel.translateArrayAsync(formInput.label.orEmpty())
        dataInputLayout.configureFormEndIcon(formInput)
        // Optional fields get a translated "optional" placeholder, while required fields get none.
        if (!formInput.required) {
            val optionalText = viewModel.translateArrayAsync("sg.ui.optional")
            dataInputLayout.bindPlaceholderText(optionalText, textInput)
        }
        textInput.configureFormField(formInput, inputValue)
        textInput.addTextChangedCallback { input ->
            val value = formInput.removePrefix(input)
            // A blank text is also sent on change. The focus-loss handler below sends the value
            // even when it is blank.
            viewModel.updateInput(formInput.key, value)
        }
        // "Done" on the keyboard triggers the proceed button when it is enabled
        textInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The action is consumed even when proceeding is not allowed, so Done never falls
                // through to the default IME handling.
                if (viewModel.canProceed.value) proceedButton?.performClick()
                true
            } else false
        }
        textInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) viewModel.updateInput(formInput.key, formInput.removePrefix(textInput.text.toString()), true)
        }
        // The layout is registered last, after all listeners are attached.
        validationViewMap[formInput.key] = dataInputLayout
    }

    /**
     * Every registered layout is visited, not only those named in the map. A layout without a
     * message for its key, or every layout when the map is null, gets null. Only the first message
     * per key is shown.
     */
    private suspend fun showValidationErrors(validationErrors: Map<String, List<ValidationMessage>>?) {
        validationViewMap.forEach { (key, layout) ->
            val errorValue = validationErrors?.get(key)?.firstOrNull()?.let {
                viewModel.translateAsync(it.label, it.labelParams.orEmpty())
            }
            layout.setErrorText(errorValue)
        }
    }

    private fun onLinkAction(link: Link) {
        requireActivity().hideKeyboard(requireView())
        // Events are sent only when an event base is set. Navigation below still happens without
        // one.
        eventBase?.let {
            if (link.function == viewModel.currentFunction) {
                // Tapping the link for the function already shown sends the base plus whatever
                // suffix adjustEventSuffix gives for it.
                viewModel.sendEvent(it + viewModel.adjustEventSuffix(it))
            } else if (link.function == AuthenticationFunction.Recover) {
                viewModel.sendEvent("login_forgot_pass")
                eventBase = "login_forgot_pass"
            } else if ((link.function == AuthenticationFunction.Register
                        || link.function == AuthenticationFunction.SimpleSignup)
                && viewModel.currentFunction == AuthenticationFunction.Login
            ) {
                viewModel.sendEvent("login_create_account")
                eventBase = "create_account"
            }
        }
        // A link with an OSD shows a dialog and does not change function, even when the link also
        // names SimpleSignup or another function.
        if (link.authenticationOSD != null) {
            DataAccessImpl.showMessageDialog(
                requireActivity(),
                DataAccessImpl.getTranslations().translate(link.authenticationOSD?.description ?: ""),
                DataAccessImpl.getTranslations().translate(link.authenticationOSD?.title ?: "")
            )
        } else if (link.function == AuthenticationFunction.SimpleSignup) {
            // SimpleSignup loads provisioning instead of switching the view model's function.
            loadProvision()
        } else {
            viewModel.setFunction(link.function)
        }
    }

    private fun onResendTriggered(resendType: String?) {
        viewModel.sharedPrefs.let {
            it.setResendEnabled(true)
            it.setResendTime(0)
        }
        eventBase?.let {
            // The resend_type parameter is attached only when classifyInput gave a value. For
            // example, a base of "login" sends "login_otp_resend".
            val params = resendType?.let { type ->
                mapOf("resend_type" to type)
            }
            viewModel.sendEvent("${it}_otp_resend", params)
        }
    }

    /**
     * A snapshot list, so the map can change while the focus loop runs.
     */
    private fun getValidationLayouts() = validationViewMap.values.toList()

    protected fun clearValidation() {
        validationViewMap.clear()
        // Collectors launched in onViewCreated are not in this list and end with the view
        // lifecycle instead.
        observeJobs.cancelAll()
    }

    companion object {
        private const val EVENT_BASE_KEY = "event_base_key"
        private const val COUNTDOWN_PATTERN = "mm:ss"
    }

    override fun onAttach(context: Context) {
        // The listener is attached only for an Activity context and removed in onDetach with the
        // same reference.
        if (context is Activity) {
            // Drop field focus once the keyboard gets hidden
            keyboardVisibilityListener = requireActivity().addKeyboardListener {
                // Clearing focus can fire each field's focus-loss handler, which pushes its value
                // with the true flag.
                if (!it && keyboardIsVisible) getValidationLayouts().forEach { layout ->
                    layout.clearFocus()
                }
                keyboardIsVisible = it
            }
        }
        super.onAttach(context)
    }

    override fun onDestroyView() {
        clearValidation()
        super.onDestroyView()
    }

    override fun onDetach() {
        keyboardVisibilityListener?.let { requireActivity().removeKeyboardListener(it) }
        super.onDetach()
    }

    override fun onResume() {
        // The view model is notified before the field values are pushed back to it.
        viewModel.onResumed()
        // Push the current field values back to the view model
        validationViewMap.keys.let {
            it.forEach { key ->
                val textInputLayout = validationViewMap[key]
                textInputLayout?.editText?.text.toString().let { txt ->
                    viewModel.updateInput(key, txt, it.size > 1)
                }
            }
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.validation.let { validation ->
            viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
                validation.collect {
                    showValidationErrors(it)
                }
            }
        }
    }
}
