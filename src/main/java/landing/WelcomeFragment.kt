/*
 * Shows the landing screen: it reads a landing model from the view model and, for each
 * authentication function the model lists, shows a button, link or demo link and sets what it does
 * on click. A click opens the stepped auth flow, starts provisioning or logs straight in. Labels
 * come from translated strings and are bound again when the view model emits new translations,
 * which can follow a language chosen in the language dialog and returned through the "select_lang"
 * fragment result. The model, banner and language flows are collected only while the view is
 * resumed, and the auth button width is capped either at once or after the first layout.
 */
package landing

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.auth.xml.hasSignupOrRegisterItems
import app.login.viewmodel.SteppedAuthFragment
import com.google.android.material.button.MaterialButton
import ds.glide.loadImageDefault
import app.config2.DevActionsDialog
import injection.TvBaseActivity
import app.ui.input.LongDoublePressDetector
import kotlin.math.min
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.login.support.BaseAuthFragment
import nl.wellaria.vlaanderen.R
import app.translation.LanguageDialogFragment
import app.ui.DataAccessImpl
import app.ui.FragmentProvider
import app.ui.ViewModelFactoryProvider2
import app.ui.ViewModelStoreProvider
import app.ui.imageoverlay.setTextOrHide

class WelcomeFragment : BaseAuthFragment<LandingViewModel>(R.layout.landing_page) {

    /**
     * Created lazily on first access, with a store provider that wraps this fragment and
     * ViewModelFactoryProvider2 as the factory.
     */
    override val viewModel by createViewModelLazy(
        LandingViewModel::class,
        ViewModelStoreProvider(FragmentProvider(this)),
        factoryProducer = ViewModelFactoryProvider2
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sent from onCreate rather than onViewCreated, so it is not sent again when only the view
        // is recreated, such as on returning from the back stack.
        viewModel.sendEvent("welcome_shown")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a TvBaseActivity host gets the easter egg dialog, whose callback then opens the dev
        // actions dialog; under any other host the detector's callback does nothing.
        val easterEggDetector = LongDoublePressDetector {
            (activity as? TvBaseActivity)?.let { tvActivity ->
                DataAccessImpl.showEasterEggDialog(tvActivity) {
                    DevActionsDialog.createDevActionsDialog(tvActivity).show()
                }
            }
        }
        // Returning true consumes the down event, so the root view also receives the rest of the
        // gesture that the detector needs.
        view.setOnTouchListener { _, event ->
            easterEggDetector.onTouchEvent(event)
            true
        }
        // The !! makes a missing view id fail here, at setup, rather than at the first use.
        val authButton = view.findViewById<MaterialButton>(R.id.auth_button)!!
        val secondaryLink = view.findViewById<TextView>(R.id.secondary_link)!!
        val logInDemo = view.findViewById<TextView>(R.id.log_in_demo)!!

        // A single-colour ColorStateList, so the brand tint stays the same in every button state.
        val contrastBgColorBrand = ColorStateList.valueOf(
            ContextCompat.getColor(authButton.context, R.color.buttonBackgroundBrandColor)
        )

        authButton.backgroundTintList = contrastBgColorBrand
        authButton.setTextColor(ContextCompat.getColor(authButton.context, R.color.buttonTextBrandColor))

        // A result without "result_chosen_lang" is ignored. Otherwise the code passes the chosen
        // language to loadTranslations.
        setFragmentResultListener("select_lang") { _, bundle ->
            val lang = bundle.getString("result_chosen_lang") ?: return@setFragmentResultListener
            viewModel.loadTranslations(lang)
        }

        setupLanguageSelector(view)

        //try to dynamically change button width based on screen width
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            val params = authButton.layoutParams
            params.width = Math.min(view.width / 2, resources.getDimensionPixelSize(R.dimen.max_signup_button_width))
            authButton.layoutParams = params
        } else
            view.addOnLayoutChangeListener(ButtonWidthListener(authButton, this))
        // The auth entries are bound from two paths: bindAuthFunctions binds once at once and
        // again on each translation event, and bindLandingModel binds on every model emission.
        bindAuthFunctions(view, authButton, secondaryLink, logInDemo)
        val logInContainer = view.findViewById<ViewGroup>(R.id.log_in_container)!!
        bindLandingModel(authButton, logInContainer, secondaryLink, logInDemo)
        val bannerView = view.findViewById<ImageView>(R.id.banner)!!
        loadBanner(bannerView)
    }

    override fun clearViews() {
    }

    private fun bindAuthFunctions(
        view: View,
        authButton: MaterialButton,
        secondaryLink: TextView,
        logInDemo: TextView
    ) {
        launchBackgroundJob(view, authButton, secondaryLink, logInDemo)
        val events = viewModel.newTranslationsEvent
        // launchWhenResumed pauses collection while the view is below RESUMED and cancels it when
        // the view lifecycle is destroyed.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            events.collect {
                launchBackgroundJob(view, authButton, secondaryLink, logInDemo)
            }
        }
    }

    // Binds the auth functions of the current landing model once, in the fragment's scope
    private fun launchBackgroundJob(
        view: View,
        authButton: MaterialButton,
        secondaryLink: TextView,
        logInDemo: TextView
    ) {
        // Runs in the fragment's lifecycleScope, not the view's. first() suspends until the model
        // emits and then binds only that one snapshot.
        lifecycleScope.launch {
            val model = viewModel.model.first()
            bindLabels(authButton, secondaryLink, logInDemo)
            for ((key, value) in model.authenticationFunctions) {
                // Entries with a null key or value are skipped. Functions without a branch leave
                // their views untouched.
                if (key == null || value == null) continue
                when (key) {
                    AuthenticationFunction.Login -> {
                        // With sign-up or register items, login moves to the secondary link and
                        // the whole log-in container is shown. Example: Login and Register make
                        // the auth button register and the link log in, while Login alone makes
                        // the auth button log in.
                        val button =
                            if (model.authenticationFunctions.hasSignupOrRegisterItems()) secondaryLink else authButton
                        val panelHolder =
                            if (model.authenticationFunctions.hasSignupOrRegisterItems()) view.findViewById<ViewGroup>(R.id.log_in_container)!! else authButton
                        setVisibleAndClick(panelHolder, button) {
                            viewModel.sendEvent("welcome_login")
                            showAuthFragment(key)
                        }
                    }

                    AuthenticationFunction.Register -> {
                        setVisibleAndClick(authButton, authButton) {
                            viewModel.sendEvent("welcome_create_account")
                            showAuthFragment(key)
                        }
                    }

                    AuthenticationFunction.Demo -> {
                        setVisibleAndClick(logInDemo, logInDemo) {
                            viewModel.sendEvent("welcome_free_user")
                            // Demo skips the auth flow and logs in with this entry's endpoint and
                            // the model's session properties.
                            viewModel.login(value.endpoint, model.sessionProperties)
                        }
                    }

                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Views are only ever made visible here and never hidden, so a function missing from a later
     * emission keeps the visibility and listener from an earlier one.
     */
    private fun bindLandingModel(
        authButton: MaterialButton,
        logInContainer: ViewGroup,
        secondaryLink: TextView,
        logInDemo: TextView
    ) {
        val model = viewModel.model
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            model.collect { data ->
                bindLabels(authButton, secondaryLink, logInDemo)
                for ((key, value) in data.authenticationFunctions) {
                    if (key == null || value == null) continue
                    when (key) {
                        AuthenticationFunction.Login -> {
                            val button =
                                if (data.authenticationFunctions.hasSignupOrRegisterItems()) secondaryLink else authButton
                            val panelHolder =
                                if (data.authenticationFunctions.hasSignupOrRegisterItems()) logInContainer else authButton
                            setVisibleAndClick(panelHolder, button) {
                                viewModel.sendEvent("welcome_login")
                                showAuthFragment(key)
                            }
                        }

                        AuthenticationFunction.Register -> {
                            setVisibleAndClick(authButton, authButton) {
                                viewModel.sendEvent("welcome_create_account")
                                showAuthFragment(key)
                            }
                        }

                        // SimpleSignup shares the auth button with Register but calls
                        // loadProvision instead of opening the stepped flow.
                        AuthenticationFunction.SimpleSignup -> {
                            setVisibleAndClick(authButton, authButton) {
                                viewModel.sendEvent("welcome_create_account")
                                loadProvision()
                            }
                        }

                        AuthenticationFunction.Demo -> {
                            setVisibleAndClick(logInDemo, logInDemo) {
                                viewModel.sendEvent("welcome_free_user")
                                viewModel.login(value.endpoint, data.sessionProperties)
                            }
                        }

                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * The labels in the user's language: the auth button signs up where sign-up items exist (the link
     * then signs in), else it signs in; the demo button as the log-in form's demo link.
     */
    private suspend fun bindLabels(authButton: MaterialButton, secondaryLink: TextView, logInDemo: TextView) {
        // Each label is awaited in turn, so this must run inside a coroutine, and the labels
        // change one after another.
        authButton.text = viewModel.getAuthActionKey()
        secondaryLink.text = viewModel.getSignUpLabel()
        logInDemo.text = viewModel.translateArrayAsync("sg.ui.signin.demo")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    private fun showAuthFragment(authFunction: AuthenticationFunction) {
        // The transaction goes onto the back stack, so Back returns here; this fragment's view is
        // then recreated and bound again in onViewCreated.
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, SteppedAuthFragment(authFunction))
            .addToBackStack(null)
            .commit()
    }

    private fun loadBanner(bannerView: ImageView) {
        val banner = viewModel.banner
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            // Each banner emission loads a new image into the same view.
            banner.collect {
                bannerView.loadImageDefault(it)
            }
        }
    }

    /**
     * The shown view and the clicked view may differ, such as the log-in container and the
     * secondary link. Setting the listener replaces any earlier one, so binding again does not
     * stack handlers.
     */
    private fun setVisibleAndClick(viewToShow: View, viewToClick: View, onClick: View.OnClickListener) {
        viewToShow.visibility = View.VISIBLE
        viewToClick.setOnClickListener(onClick)
    }

    private fun setupLanguageSelector(view: View) {
        val flag = view.findViewById<ImageView>(R.id.flag)!!
        val country = view.findViewById<TextView>(R.id.country)!!
        val languageSelectorLayout = view.findViewById<LinearLayout>(R.id.language_selector_layout)!!

        bindLanguageModel(languageSelectorLayout, flag, country)
    }

    private fun bindLanguageModel(languageSelectorLayout: LinearLayout, flag: ImageView, country: TextView) {
        val languageModel = viewModel.languagesModel
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            languageModel.collect { model ->
                languageSelectorLayout.isVisible = model.availableLanguages.isNotEmpty()
                country.setTextOrHide(model.chosenLanguage)
                flag.loadImageDefault(model.chosenLanguageCountryFlagUrl)
                // The listener is reset on each emission, so the dialog always opens with the
                // latest language model.
                languageSelectorLayout.setOnClickListener {
                    LanguageDialogFragment(model).show(parentFragmentManager, null)
                }
            }
        }
    }

    /**
     * A one-shot layout listener that sizes the auth button once the root view has a real width.
     */
    private class ButtonWidthListener(
        private val authButton: MaterialButton,
        private val welcomeFragment: WelcomeFragment
    ) :
        View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View, left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            // The listener removes itself first because changing the layout params requests
            // another layout, which would call it again.
            view.removeOnLayoutChangeListener(this)
            val params = authButton.layoutParams
            // Uses the same half-width, dimension-capped formula as the immediate path in
            // onViewCreated.
            params.width = min(view.width / 2, welcomeFragment.resources.getDimensionPixelSize(R.dimen.max_signup_button_width))
            authButton.layoutParams = params
        }
    }
}
