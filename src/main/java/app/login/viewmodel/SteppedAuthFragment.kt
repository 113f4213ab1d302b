/*
 * Shows one step of a sign-in, recovery or registration flow as a fragment. Its layout has a
 * toolbar, a banner, a title, a subtitle and a container that renderAuthResponse fills from each
 * proceed response. Flows from LoginViewModel2 are collected while the view is resumed: banner
 * URLs, web pages to open, smart-card info prompts and proceed responses. When proceed is clicked,
 * an analytics event name is built from eventBase, the current function and the shape of the form,
 * and it is sent once. The injected factory is read lazily, so onViewCreated injects it before the
 * view model is first touched.
 */
package app.login.viewmodel

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.coroutineScope
import app.actions.authenticationEventPrefix
import app.actions.markEventSent
import app.actions.wasEventSent
import app.login.form.AuthFormFragment
import app.login.support.countPasswordFields
import app.login.support.isLoginPage
import app.login.support.isRegisterFinalisationPage
import app.login.support.isRegisterFirstPage
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.RenderType
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.ui.FragmentHolderProvider
import app.ui.OwnerViewModelStore
import app.ui.ViewModelFactoryProvider3
import app.ui.imageoverlay.setMargins
import app.ui.imageoverlay.setTextOrHide
import app.util.getColorCompat
import ds.glide.loadImageDefault
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.flow.collect
import nl.wellaria.vlaanderen.R

class SteppedAuthFragment : AuthFormFragment {

    @Inject
    lateinit var viewModelFactory: LoginViewModelFactory

    /**
     * The factory lambda runs only on the first access to viewModel. At that point the lateinit
     * viewModelFactory must already be injected. The fragment's arguments are passed in along with
     * it.
     */
    override val viewModel: LoginViewModel2 by createViewModelLazy(
        LoginViewModel2::class,
        OwnerViewModelStore(FragmentHolderProvider(this)),
        factoryProducer = { ViewModelFactoryProvider3({ viewModelFactory }, this, arguments)() },
    )

    /**
     * With a null eventBase, onProceedClicked returns before choosing a suffix, so this
     * constructor never sends step events.
     */
    constructor() : super(rootLayoutId = R.layout.stepped_authentication_page, eventBase = null)

    constructor(function: AuthenticationFunction) : super(
        rootLayoutId = R.layout.stepped_authentication_page,
        eventBase = function.authenticationEventPrefix(),
    ) {
        // Any existing arguments are kept, and the function is added under "key_function".
        arguments = (arguments ?: Bundle()).apply {
            putSerializable("key_function", function)
        }
    }

    /**
     * The base handling runs first. The event logic after it only adds tracking and never blocks
     * proceeding.
     */
    override fun onProceedClicked(renderType: RenderType?, formInputs: List<FormInput>) {
        super.onProceedClicked(renderType, formInputs)

        val currentFunction = viewModel.currentFunction
        val parameters = HashMap<String, String>()
        val base = eventBase ?: return
        // The first matching branch wins, so an OTP render type takes precedence over every
        // function check. For Recover, zero password fields gives "_start" and two gives
        // "_password". Exactly one password field matches no case and returns with no event.
        val suffix = when {
            renderType == RenderType.Otp -> "_otp"
            currentFunction == AuthenticationFunction.Login && isLoginPage(formInputs) ->
                "login"
            currentFunction == AuthenticationFunction.Recover -> {
                val passwordCount = countPasswordFields(formInputs)
                when (passwordCount) {
                    START_PASSWORD_INPUT_COUNT -> {
                        // forgot_pass_type is added only when the view model reports an input
                        // type. Otherwise the start event is sent with no parameters.
                        viewModel.getInputType()?.let {
                            parameters["forgot_pass_type"] = it
                        }
                        "_start"
                    }
                    PASSWORD_PASSWORD_INPUT_COUNT -> "_password"
                    else -> return
                }
            }
            currentFunction == AuthenticationFunction.Register -> {
                // These checks run in order, so a page that counts as the first register page
                // never reaches the finalisation or password checks.
                when {
                    isRegisterFirstPage(formInputs) -> "_mobile"
                    isRegisterFinalisationPage(formInputs) -> "_register"
                    countPasswordFields(formInputs) == PASSWORD_PASSWORD_INPUT_COUNT -> "_password"
                    else -> return
                }
            }
            else -> return
        }

        val name = base + suffix

        // The name is marked right after it is sent. A second click on the same step therefore
        // finds it already sent in wasEventSent and sends nothing.
        if (!wasEventSent(name)) {
            viewModel.sendEvent(name, parameters)
            markEventSent(name)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection comes before super.onViewCreated because the base class may read viewModel,
        // and that read needs the factory.
        ExApplication.appComponent().inject(this)

        super.onViewCreated(view, savedInstanceState)

        val bannerView: ImageView = view.findViewById(R.id.banner)!!
        val toolbar: View = view.findViewById(R.id.toolbar)!!
        val scrollView: NestedScrollView = view.findViewById(R.id.scroll_view)!!

        // Only the top inset is applied to the toolbar as padding. Its left, right and bottom
        // padding stay the same, and the insets are returned consumed.
        toolbar.setOnApplyWindowInsetsListener { v, insets ->
            val top = insets.systemWindowInsetTop
            v.setPadding(v.paddingLeft, top, v.paddingRight, v.paddingBottom)
            insets.consumeSystemWindowInsets()
        }

        view.findViewById<ImageView>(R.id.back)!!.setOnClickListener {
            requireActivity().onBackPressed()
        }

        bindScrollBackground(toolbar, scrollView)

        view.findViewById<View>(R.id.card)?.let {
            setupCardCentering(toolbar, it, scrollView)
        }

        observeUrls()
        bindBanner(bannerView)

        val titleView: TextView = view.findViewById(R.id.title)!!
        val formSubtitle: TextView = view.findViewById(R.id.subtitle)!!
        val dynamicContainer: LinearLayout = view.findViewById(R.id.dynamic_content)!!
        bindAuthContent(titleView, formSubtitle, dynamicContainer)

        observeDialogs()

        // The cast yields null for a missing or different value. Only SUBMIT sends the
        // missing-info event and proceeds with true.
        setFragmentResultListener("logAction") { _, bundle ->
            val action = bundle.getSerializable("logActionResponse") as? GenericActionsBottomSheet.LogAction
            if (action == GenericActionsBottomSheet.LogAction.SUBMIT) {
                viewModel.sendEvent("create_account_register_missing_info")
                viewModel.proceedWithInput(true)
            }
        }
    }

    // Fades the toolbar background in while the content scrolls underneath it.
    private fun bindScrollBackground(toolbar: View, scrollView: NestedScrollView) {
        // The toolbar starts fully transparent, and alpha ranges from 0 to 255.
        val drawable = ColorDrawable(requireContext().getColorCompat(R.color.barBackground)).apply {
            alpha = 0
        }
        toolbar.background = drawable

        var toolbarHeight = 0

        // The height is read again on each scroll, so later layout changes are picked up. For
        // example, with a toolbar 100 px high and scrollY 50, alpha is 50/100*255 = 127. Any
        // scrollY of 100 or more gives 255. A zero height gives 0/0 = NaN, which toInt turns into
        // 0.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            toolbarHeight = toolbar.height
            drawable.alpha =
                ((scrollY.coerceAtMost(toolbarHeight).toFloat() / toolbarHeight) * 255).toInt()
        })
    }

    // Keeps the card vertically centred below the toolbar, with at least the default margin.
    private fun setupCardCentering(toolbar: View, cardView: View, scrollView: NestedScrollView) {
        val defaultVerticalMargin = requireContext().resources.getDimensionPixelSize(
            R.dimen.stepped_auth_card_vertical_margin
        )

        // Example: a scroll view 1000 px high, a card of 500 px and a toolbar of 100 px leave
        // (1000-600)/2 = 200. With a 24 px default, that gives a top margin of 300 and a bottom
        // margin of 200. A card too tall for the space makes remaining negative, so the default
        // margin is used instead. The View argument is ignored.
        val updatePosition: (View) -> Unit = {
            val availableHeight = scrollView.height
            val occupiedHeight = cardView.height + toolbar.height
            val remaining = (availableHeight - occupiedHeight) / 2
            val thisMargin = max(defaultVerticalMargin, remaining)

            // Setting the margins requests another layout, which calls this again: only a change
            // is applied, or the card would be laid out again on every frame.
            val params = cardView.layoutParams as ViewGroup.MarginLayoutParams
            if (params.topMargin != toolbar.height + thisMargin || params.bottomMargin != thisMargin) {
                cardView.setMargins(top = toolbar.height + thisMargin, bottom = thisMargin)
            }
        }

        val layoutChangeListener = View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            updatePosition(v)
        }

        // If the toolbar is already attached, its listener is added now. Later attaches add it
        // again, and each detach removes it, so the listener is only active while the view is in a
        // window.
        if (toolbar.isAttachedToWindow) {
            toolbar.addOnLayoutChangeListener(layoutChangeListener)
        }

        toolbar.addOnAttachStateChangeListener(
            object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    toolbar.addOnLayoutChangeListener(layoutChangeListener)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    toolbar.removeOnLayoutChangeListener(layoutChangeListener)
                }
            },
        )

        val scrollViewLayoutListener = View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            updatePosition(v)
        }

        // The scroll view gets the same attach-scoped listener, so a change in its height also
        // centres the card again.
        if (scrollView.isAttachedToWindow) {
            scrollView.addOnLayoutChangeListener(scrollViewLayoutListener)
        }

        scrollView.addOnAttachStateChangeListener(
            object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    scrollView.addOnLayoutChangeListener(scrollViewLayoutListener)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    scrollView.removeOnLayoutChangeListener(scrollViewLayoutListener)
                }
            },
        )

        // The bottom margin follows the bottom system inset. The insets are returned without being
        // consumed.
        scrollView.setOnApplyWindowInsetsListener { view, insets ->
            view.setMargins(bottom = insets.systemWindowInsetBottom)
            insets
        }
    }

    private fun bindBanner(imageView: ImageView) {
        val banner = viewModel.banner
        // launchWhenResumed suspends collection while the view is not resumed. The coroutine is
        // tied to the view lifecycle, so it ends when the view is destroyed.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            banner.collect { url ->
                imageView.loadImageDefault(url)
            }
        }
    }

    private fun observeDialogs() {
        val showSmartCardInfo = viewModel.showSmartCardInfo
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            showSmartCardInfo.collect {
                // Each emission shows a new bottom sheet, and nothing checks whether one is
                // already showing.
                GenericActionsBottomSheet(GenericActionsBottomSheet.Model.SsoRegisterModel).show(parentFragmentManager, null)
            }
        }
    }

    private fun observeUrls() {
        val webPageUrl = viewModel.webPageUrl
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            webPageUrl.collect { data ->
                WebPageActivity.start(requireActivity(), data.url)
                // The web page opens first. When finish is set, the top entry of the parent
                // fragment manager's back stack is popped.
                if (data.finish) {
                    parentFragmentManager.popBackStack()
                }
            }
        }
    }

    protected fun bindAuthContent(title: TextView, subtitle: TextView, container: LinearLayout) {
        val proceedResponse = viewModel.proceedResponse
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            proceedResponse.collect { response ->
                container.removeAllViews()
                clearValidation()

                // When there is no label, null is passed to setTextOrHide.
                title.setTextOrHide(response.label?.let { viewModel.translateArrayAsync(it) })
                subtitle.setTextOrHide(response.descriptionLabel?.let { viewModel.translateArrayAsync(it) })

                renderAuthResponse(container, response)
            }
        }
    }

    companion object {
        /**
         * These are password field counts. Zero marks the Recover start page, and two marks a page
         * that sets a new password in Recover or Register.
         */
        private const val START_PASSWORD_INPUT_COUNT = 0
        private const val PASSWORD_PASSWORD_INPUT_COUNT = 2
    }
}
