/*
 * Shows the signed-in user's account details as a column of settings rows and routes taps on them
 * to editing, web links or logout. The fragment collects the view model's responses, and each
 * response that carries an account is bound into fixed rows found by id in the content layout.
 * Changeable fields open an AccountChangeFragment on the parent back stack. When that screen
 * reports an update through a fragment result, the view model is switched back to the Account
 * function and any new response is bound again.
 */
package account

import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope

import app.util.getAttrDrawable
import app.util.getColorCompat
import app.util.getSpaceDouble
import app.util.openWebPage
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.account.AccountBody
import app.norvator.tv.norvator.model.account.AccountField
import app.norvator.tv.norvator.model.extensions.applySpan
import app.norvator.tv.norvator.model.extensions.takeNotBlank
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.util2.DateTimeUtils
import app.base2.BackHandler
import app.login.support.BaseAuthFragment
import app.ui.FragmentHolderProvider
import app.ui.OwnerViewModelStore
import app.ui.ViewModelFactoryProvider3
import app.ui.setStatusBarColorRes
import app.login.viewmodel.LoginViewModel2
import app.login.viewmodel.LoginViewModelFactory
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import java.util.Date
import java.util.Locale

/**
 * Rows whose title ends up null or blank are hidden, so a field missing from the account body
 * leaves its row invisible.
 */
class AccountFragment : BaseAuthFragment<LoginViewModel2>(R.layout.fragment_account), BackHandler {

    // View model created with the account authentication function as its default arguments
    override val viewModel: LoginViewModel2 by createViewModelLazy(
            LoginViewModel2::class,
            OwnerViewModelStore(FragmentHolderProvider(this)),
            factoryProducer = ViewModelFactoryProvider3({ viewModelFactory }, this,
                    bundleOf("key_function" to AuthenticationFunction.Account))
    )

    @Inject
    lateinit var viewModelFactory: LoginViewModelFactory

    @Inject
    lateinit var preferredLocale: StateFlow<Locale>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection runs before super.onViewCreated so the lateinit factory behind the lazy
        // viewModel and preferredLocale are set before anything in this method or the base class
        // reads them.
        ExApplication.appComponent().inject(this)
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColorRes(R.color.barBackground)

        view.findViewById<ImageView>(R.id.toolbar_icon)!!.setOnClickListener { onBackClicked(it) }

        lifecycleScope.launch {
            view.findViewById<TextView>(R.id.toolbar_title)!!.text =
                    viewModel.translateArrayAsync("sg.ui.account")
        }

        val content = view.findViewById<LinearLayout>(R.id.content)!!
        observeAccount(content)

        // A result whose field_updated_key is false or absent does nothing; the current rows stay
        // as they are.
        setFragmentResultListener("update_field_request") { _, bundle ->
            val isUpdated = bundle.getBoolean("field_updated_key")
            if (isUpdated) viewModel.setFunction(AuthenticationFunction.Account)
        }
    }

    private fun observeAccount(container: LinearLayout) {
        val responses = viewModel.proceedResponse
        // Collection is tied to the view lifecycle and runs only while resumed, so rows are never
        // touched after the view is destroyed. Responses whose account is null are skipped.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            responses.collect { response ->
                response.account?.let { account ->
                    populateAccount(container, account)
                }
            }
        }
    }

    /**
     * The method runs again for every account response and rebinds the same rows in place. The top
     * padding is set to an absolute value, so repeating it does not stack.
     */
    private suspend fun populateAccount(container: LinearLayout, body: AccountBody) {
        val margin = container.context.getSpaceDouble()
        container.setPadding(container.paddingLeft, margin, container.paddingRight, container.paddingBottom)
        val colorSecondary = container.context.getColorCompat(R.color.secondaryText)

        // Name
        body.name?.let { field ->
            val nameView = container.findViewById<SettingsItemView>(R.id.name)!!
            // Only changeable == true makes a row clickable; false or null leaves it read-only
            // because the key passed on is null.
            val hoisted = if (field.changeable == true) field.key else null
            // If the field value yields nothing, the name falls back to the view model's
            // currentField and then to an empty string, and an empty string hides the row.
            val value = field.value.takeNotBlank
                    ?: viewModel.currentField ?: ""

            bindItem(nameView, hoisted, value, "account_name")
        }

        // Phone
        body.mobile?.let { field ->
            val mobileView = container.findViewById<SettingsItemView>(R.id.mobile)!!
            val hoisted = if (field.changeable == true) field.key else null

            bindItem(mobileView, hoisted, field.value, "account_phone")
        }


        // Email
        body.email?.let { field ->
            val emailView = container.findViewById<SettingsItemView>(R.id.email)!!
            val hoisted = if (field.changeable == true) field.key else null

            bindItem(emailView, hoisted, field.value, "account_mail")
        }


        // Password
        body.password?.let { field ->
            val passwordView = container.findViewById<SettingsItemView>(R.id.pasword)!!
            val hoisted = if (field.changeable == true) field.key else null
            // The password row shows its translated label rather than any value; with no label the
            // title is null and the row is hidden.
            val value = field.label?.let { viewModel.translateArrayAsync(it) }

            bindItem(passwordView, hoisted, value, "account_password")
        }

        // Smartcard
        body.smartcard?.let { field ->
            bindFieldValue(field, R.id.smartcard, container, colorSecondary)
        }

        // Subscription start
        body.subscriptionStart?.let { field ->
            bindFieldValue(field, R.id.subscription_start, container, colorSecondary)
        }

        // Subscription end
        body.subscriptionEnd?.let { field ->
            bindFieldValue(field, R.id.subscription_end, container, colorSecondary)
        }

        // The unsubscribe row is bound only when a token exists, and the token itself serves as
        // the URL it opens.
        viewModel.getUnsubscribeToken()?.let { token ->
            val unsubscribeView = container.findViewById<SettingsItemView>(R.id.unsubscribe)!!

            val uncsub = viewModel.translate("sg.ui.action.unsubscribe")
            bindLink(unsubscribeView, token, uncsub)
        }

        // Logout is bound on every pass, whatever the account body contains.
        val logoutView = container.findViewById<SettingsItemView>(R.id.log_out)!!

        val logoutAction = viewModel.translate("sg.ui.action.logout")
        bindLogout(logoutView, logoutAction)
    }

    /**
     * Builds "label: value", e.g. a translated label "Smartcard" and value "1234" give "Smartcard:
     * 1234", and hands applySpan the value part with a secondary-color span. If either label or
     * value is null, the title is null and the row is hidden. No event base is passed, so taps on
     * these rows send no analytics event.
     */
    private suspend fun bindFieldValue(field: AccountField, id: Int, container: LinearLayout, textColor: Int) {
        val view = container.findViewById<SettingsItemView>(id)!!
        val hoisted = if (field.changeable == true) field.key else null

        val label = field.label
        val value = field.value
        if (label != null && value != null) {
            val translation = viewModel.translateArrayAsync(label)
            val formattedValue = formatValue(value, field.valueType)
            val text = "%s: %s".format(translation, formattedValue)

            val spanned = text.applySpan(formattedValue, ForegroundColorSpan(textColor))
            bindItem(view, hoisted, spanned)
        } else {
            bindItem(view, hoisted, null)
        }
    }

    /**
     * Only the "date" type is converted: the string goes through timeInMillis to a Date and is
     * printed in the full date format of the current preferred locale. Any other type is shown
     * unchanged. The locale is read at call time, so a change shows only on the next bind.
     */
    private fun formatValue(value: String, valueType: String?): String {
        val locale = preferredLocale.value
        return if (valueType == "date") {
            DateTimeUtils.formatDate(Date(value.timeInMillis()), locale, DateTimeUtils.getFullDateFormat(locale))
        } else value
    }

    /**
     * With a key, the row gets a ripple background and opens the change screen. Without a key,
     * only the chevron is removed and no click listener is set here.
     */
    private fun bindItem(view: SettingsItemView, key: String?, title: CharSequence?, eventBase: String? = null) {
        view.isVisible = !title.isNullOrBlank()
        view.setTitle(title)

        if (key != null) {
            view.background = view.context.getAttrDrawable(R.attr.selectableItemBackground)

            view.setOnClickListener { onItemClicked(eventBase, key, it) }

        } else {
            view.setChevronDrawable(null)
        }
    }

    /**
     * Logout is always clickable but shows no chevron, unlike editable rows.
     */
    private fun bindLogout(view: SettingsItemView, title: CharSequence?) {
        view.isVisible = !title.isNullOrBlank()
        view.setTitle(title)
        view.background = view.context.getAttrDrawable(R.attr.selectableItemBackground)

        view.setChevronDrawable(null)

        view.setOnClickListener { onLogoutClicked(it) }
    }

    private fun bindLink(view: SettingsItemView, link: String, title: CharSequence?) {
        view.isVisible = !title.isNullOrBlank()
        view.setTitle(title)
        view.background = view.context.getAttrDrawable(R.attr.selectableItemBackground)

        view.setOnClickListener { onLinkClicked(title, link, it) }
    }

    private fun onBackClicked(view: View) {
        parentFragmentManager.popBackStack()
    }

    private fun onItemClicked(event: String?, key: String, view: View) {
        // The event is sent as "my_" plus the base, e.g. "my_account_phone", before navigating.
        if (event != null) viewModel.sendEvent("my_$event")

        val transaction = parentFragmentManager.beginTransaction()
        // The change screen replaces this one in the shared container. Adding it to the back stack
        // lets back return to this list, where the update_field_request listener can refresh it.
        transaction.replace(R.id.fragment_container, AccountChangeFragment(key, event))
        transaction.addToBackStack(null).commit()
    }

    private fun onLinkClicked(title: CharSequence?, link: String, view: View) {
        openUrl(title?.toString(), link)
    }

    private fun onLogoutClicked(view: View) {
        // An empty bundle is posted under "logoutAction" for whatever listener the fragment
        // manager holds for that key, then a back press closes this screen.
        setFragmentResult("logoutAction", bundleOf())
        requireActivity().onBackPressed()
    }

    private fun openUrl(title: String?, href: String) {
        // A null title becomes an empty string for openWebPage.
        requireActivity().openWebPage(title ?: "", href)
    }
}
