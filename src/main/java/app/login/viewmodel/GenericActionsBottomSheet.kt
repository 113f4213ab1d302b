/*
 * Bottom sheet that shows a translated title and subtitle plus up to three buttons, each reporting
 * a LogAction when tapped. The model and cancel flag travel in the arguments bundle built by the
 * secondary constructor and are read back in onViewCreated, after injection. Register sheets get
 * one submit button at once, while sign-in sheets wait for LoginViewModel.buildButtonModels. Every
 * button, and cancelling the dialog, goes through finishWithAction, which posts the fragment
 * result, tracks the action and dismisses.
 */
package app.login.viewmodel

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.di3.TranslationService
import app.norvator.tv.norvator.ExApplication
import app.ui.ViewModelFactoryProvider2
import app.ui.imageoverlay.collapse
import app.ui.imageoverlay.limitWidth
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import java.io.Serializable
import javax.inject.Inject
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R

class GenericActionsBottomSheet() : BottomSheetDialogFragment() {

    /**
     * Scoped to this fragment and built by the given factory; it supplies the button choices and
     * the analytics tracking.
     */
    private val viewModel by viewModels<LoginViewModel>(factoryProducer = ViewModelFactoryProvider2)

    /**
     * Set only by the inject call in onViewCreated, so it must not be read before that call.
     */
    @Inject
    lateinit var translator: TranslationService

    enum class LogAction {
        SIGN_IN_TVAPI,
        SIGN_IN_SAPI,
        REGISTER,
        SIGNUP,
        SUBMIT,
        CANCEL,
    }

    /**
     * The two labels are translation keys, not display text; Serializable lets the object sit in
     * the arguments bundle.
     */
    sealed class Model(val titleLabel: String, val subtitleLabel: String) : Serializable {
        object SsoRegisterModel : Model(
            "sg.ui.sso.link.register",
            "sg.ui.message.confirm.register_without_smartcard"
        )

        object SignInModel : Model(
            "sg.ui.signin.title",
            "sg.ui.signin.required"
        )

        object SignInRequiredModel : Model(
            "sg.ui.signin.title",
            "sg.ui.signin.required"
        )
    }

    /**
     * Stores the values in arguments rather than fields, so they survive when the framework
     * recreates the fragment through the no-arg constructor.
     */
    constructor(model: Model, withCancel: Boolean = false) : this() {
        arguments = bundleOf(
            KEY_MODEL to model,
            KEY_CANCEL to withCancel,
        )
    }

    override fun getTheme(): Int = R.style.BottomSheetTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.log_in_dialog, container)
    }

    override fun onStart() {
        super.onStart()
        collapse()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before bindContent, which translates labels with the injected translator.
        ExApplication.appComponent().inject(this)

        // Both casts assume the bundle came from the secondary constructor.
        val model = requireArguments().get(KEY_MODEL) as Model
        val withCancel = requireArguments().get(KEY_CANCEL) as Boolean

        bindContent(view, model, withCancel)
    }

    private fun bindContent(
        view: View,
        model: Model,
        withCancel: Boolean
    ) {
        // The close button only dismisses, and dismiss does not call onCancel, so no result or
        // tracking happens here.
        view.findViewById<View>(R.id.close)!!.setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.title)!!.text = translator.translate(model.titleLabel)
        view.findViewById<TextView>(R.id.subtitle)!!.text = translator.translate(model.subtitleLabel)

        val primaryButton: MaterialButton = view.findViewById(R.id.primary_button)!!
        val secondaryButton: MaterialButton = view.findViewById(R.id.secondary_button)!!
        val cancelButton: MaterialButton = view.findViewById(R.id.cancel_button)!!

        when (model) {
            is Model.SsoRegisterModel -> {
                primaryButton.applyButton("sg.ui.action.submit", LogAction.SUBMIT)
            }
            is Model.SignInModel, is Model.SignInRequiredModel -> {
                // Tied to the fragment's lifecycle, so the job stops if the view goes away before
                // the provision fetch returns. The buttons are filled in only after that fetch.
                lifecycleScope.launch {
                    val buttonModels = viewModel.buildButtonModels()
                    val primaryButtonModel = buttonModels.primary
                    val secondaryButtonModel = buttonModels.secondary

                    primaryButton.applyButton(primaryButtonModel.label, primaryButtonModel.logAction)
                    // With no secondary model the secondary button is left untouched.
                    if (secondaryButtonModel != null) {
                        secondaryButton.applyButton(secondaryButtonModel.label, secondaryButtonModel.logAction)
                    }
                }
            }
        }

        if (withCancel) {
            cancelButton.applyButton("sg.ui.action.cancel", LogAction.CANCEL)
        }

        // Runs right away and does not wait for the launched coroutine to fill in the buttons.
        limitWidth()
    }

    /**
     * Makes the button visible, translates the key and wires the click to finish with the given
     * action.
     */
    private fun MaterialButton.applyButton(label: String, logAction: LogAction) {
        visibility = View.VISIBLE
        text = translator.translate(label)
        setOnClickListener { finishWithAction(logAction) }
    }

    /**
     * The result is set before dismiss, so a listener for "logAction" receives the action under
     * "logActionResponse".
     */
    private fun finishWithAction(action: LogAction) {
        setFragmentResult("logAction", bundleOf("logActionResponse" to action))
        viewModel.trackLogAction(action)
        dismiss()
    }

    /**
     * Back press or an outside tap reports CANCEL, the same as the cancel button.
     */
    override fun onCancel(dialog: DialogInterface) {
        finishWithAction(LogAction.CANCEL)
    }

    /**
     * A null secondary means only the primary button is shown.
     */
    data class ButtonsModel(val primary: ButtonModel, val secondary: ButtonModel?) {

        class ButtonModel(val label: String, val logAction: LogAction)
    }

    companion object {
        private const val KEY_CANCEL = "key_cancel"
        private const val KEY_MODEL = "key_model"
    }
}
