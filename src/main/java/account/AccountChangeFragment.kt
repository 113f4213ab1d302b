/*
 * A fragment that shows an authentication form in change mode, for one account field picked by a
 * key stored in its arguments. While it is attached, the activity window resizes for the keyboard,
 * and the earlier mode is put back on detach. Each response from the view model's proceedResponse
 * rebuilds the content layout. Proceed clicks may send one event named from eventBase plus a
 * suffix, and the outcome goes to the parent through the "update_field_request" fragment result.
 */
package account

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.coroutineScope
import app.actions.markEventSent
import app.actions.wasEventSent
import app.base2.BackHandler
import app.login.form.AuthFormFragment
import app.login.support.countPasswordFields
import app.login.viewmodel.LoginViewModel2
import app.login.viewmodel.LoginViewModelFactory
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.RenderType
import app.ui.FragmentHolderProvider
import app.ui.OwnerViewModelStore
import app.ui.ViewModelFactoryProvider3
import app.ui.hideKeyboard
import app.ui.setStatusBarColorRes
import javax.inject.Inject
import kotlinx.coroutines.flow.collect
import nl.wellaria.vlaanderen.R

class AccountChangeFragment : AuthFormFragment, BackHandler {

    /**
     * The no-argument constructor lets the framework recreate the fragment, which then takes the
     * function and field from the restored arguments.
     */
    constructor() : super(R.layout.fragment_account_change, null)

    /**
     * Writes into any existing arguments bundle instead of replacing it, so other keys survive,
     * and hands the event base to the superclass.
     */
    constructor(changeKey: String, eventBase: String?) : super(R.layout.fragment_account_change, eventBase) {
        val args = arguments ?: Bundle()
        args.putSerializable("key_function", AuthenticationFunction.Change)
        args.putString("key_field", changeKey)
        arguments = args
    }

    @Inject
    lateinit var viewModelFactory: LoginViewModelFactory
    /**
     * The factory producer reads the lateinit viewModelFactory, so using the view model before the
     * injection in onViewCreated throws UninitializedPropertyAccessException.
     */
    override val viewModel: LoginViewModel2 by createViewModelLazy(
        LoginViewModel2::class,
        OwnerViewModelStore(FragmentHolderProvider(this)),
        factoryProducer = { ViewModelFactoryProvider3({ viewModelFactory }, this, arguments)() }
    )

    override fun setLoginResult(success: Boolean) {
        // Listeners for "update_field_request" read the boolean under "field_updated_key".
        setFragmentResult("update_field_request", bundleOf("field_updated_key" to success))
    }

    override fun onProceedClicked(renderType: RenderType?, formInputs: List<FormInput>) {
        super.onProceedClicked(renderType, formInputs)
        val passwords = countPasswordFields(formInputs)

        // Without an eventBase, no event is sent. With base "edit", an OTP render gives
        // "edit_otp". Otherwise one or three password fields give "edit_update", and any other
        // count returns from the method without sending.
        this.eventBase?.let { eventBase ->
            val eventBase2 = eventBase + when (renderType){
                RenderType.Otp -> {
                    "_otp"
                }
                else -> {
                    if (passwords == UPDATE_FIELD_PASSWORD_INPUT_COUNT || passwords == UPDATE_PASSWORD_PASSWORD_INPUT_COUNT) {
                        "_update"
                    } else {
                        return
                    }
                }
            }

            // The check and the mark together keep the same event name from being sent more than
            // once.
            if(!wasEventSent(eventBase2)) {
                viewModel.sendEvent(eventBase2)
                markEventSent(eventBase2)
            }
        }
    }

    companion object {
        private const val SOFT_INPUT_MODE_KEY = "soft_input_mode_key"
        private const val UPDATE_FIELD_PASSWORD_INPUT_COUNT = 1
        private const val UPDATE_PASSWORD_PASSWORD_INPUT_COUNT = 3
    }

    private fun getSoftInputMode(): Int {
        // The ADJUST_PAN fallback applies only when there are no arguments at all; a bundle
        // without the key yields 0.
        return arguments?.getInt(SOFT_INPUT_MODE_KEY) ?: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
    }

    private fun saveSoftInputMode(softInputMode: Int) {
        val args = arguments ?: Bundle()
        args.putInt(SOFT_INPUT_MODE_KEY, softInputMode)
        arguments = args
    }

    // Remembers the activity's soft input mode and resizes for the keyboard while attached
    override fun onAttach(context: Context) {
        val activity = context as? Activity
        if (activity != null) {
            // Saved before the mode changes, so onDetach restores the activity's own value.
            saveSoftInputMode(activity.window.attributes.softInputMode)
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        super.onAttach(context)
    }

    override fun onDetach() {
        val activity = context as? Activity
        if (activity != null) {
            activity.window?.setSoftInputMode(getSoftInputMode())
        }
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection comes before the super call so that viewModelFactory is set before anything
        // can build the view model.
        ExApplication.appComponent().inject(this)
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColorRes(R.color.barBackground)

        // Hides the keyboard before popping so it does not stay open over the previous screen.
        view.findViewById<ImageView>(R.id.toolbar_icon)!!
            .setOnClickListener { requireActivity().hideKeyboard(view); parentFragmentManager.popBackStack() }

        val toolbarTitle = view.findViewById<TextView>(R.id.toolbar_title)!!
        val contentLayout = view.findViewById<LinearLayout>(R.id.content)!!

        observeAuthResponse(toolbarTitle, contentLayout)
    }

    private fun observeAuthResponse(toolbarTitle: TextView, contentLayout: LinearLayout) {
        val responses = viewModel.proceedResponse
        // Tied to the view lifecycle: collection is suspended whenever the view is not resumed.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            responses.collect { response ->
                contentLayout.removeAllViews()
                clearValidation()
                toolbarTitle.text = response.label?.let { viewModel.translateArrayAsync(it) }
                response.descriptionLabel?.let { renderSimpleText(contentLayout, it) }
                renderAuthResponse(contentLayout, response)
            }
        }
    }

}
