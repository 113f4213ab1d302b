/*
 * Shows an account screen built from a UserModel passed in the fragment arguments under
 * "user_model". The translator is injected at the start of onViewCreated, and everything that
 * reads it runs after that point. populateAccountView sets up an account row, an optional
 * unsubscribe row and a logout row. Rows with links open a web page through the activity. Logout
 * posts a fragment result and then triggers back navigation.
 */
package account

import app.actions.TrackingEvent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.user.UserModel
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.base2.BackHandler
import app.di3.TranslationService
import javax.inject.Inject
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import app.ui.setStatusBarColorRes
import app.util.getAttrDrawable
import app.util.getSpaceDouble
import app.util.openWebPage

class AccountFragment2 : Fragment(R.layout.fragment_account), BackHandler, TrackingEvent {
    companion object

    @Inject
    lateinit var translator: TranslationService

    private fun bindLogoutItem(item: SettingsItemView, title: CharSequence?) {
        // A null or blank title hides the row, so a translation of "" makes the logout item GONE.
        item.visibility = title?.let { if (it.isBlank()) View.GONE else View.VISIBLE } ?: View.GONE
        item.setTitle(title)
        item.background = item.context.getAttrDrawable(R.attr.selectableItemBackground)
        item.setChevronDrawable(null)

        item.setOnClickListener {
            onLogoutClicked(item)
        }
    }

    /**
     * By default the subscreen title is the row title's text, and it becomes the heading of the
     * opened web page.
     */
    private fun bindLinkItem(item: SettingsItemView, link: String?, title: CharSequence?, subscreenTitle: String? = title.toString()) {
        item.visibility = title?.let { if (it.isBlank()) View.GONE else View.VISIBLE } ?: View.GONE
        item.setTitle(title)
        // With no link the row still shows its title, but it gets no click listener or ripple and
        // its chevron is removed.
        if (link != null) {
            item.background = item.context.getAttrDrawable(R.attr.selectableItemBackground)
            item.setOnClickListener {
                handleLinkClick(subscreenTitle, link, it)
            }
        } else {
            item.setChevronDrawable(null)
        }
    }

    private fun handleLinkClick(subscreenTitle: String?, link: String, view: View) {
        openWebLink(subscreenTitle, link)
    }

    private fun populateAccountView(accountScreen: LinearLayout, userModel: UserModel) {
        // Top padding
        val context = accountScreen.context
        val topSpace = context.getSpaceDouble()
        accountScreen.setPadding(accountScreen.paddingLeft, topSpace, accountScreen.paddingRight, accountScreen.paddingBottom)

        val personalInfo = accountScreen.findViewById<SettingsItemView>(R.id.name)!!
        // The account row uses the user's name as its title and myAccount as its link, while the
        // web page gets the translated account heading.
        bindLinkItem(personalInfo, userModel.myAccount, userModel.userName, translator.translate("sg.ui.nav.btn.account"))

        // The unsubscribe row is bound only when a URL exists; otherwise its visibility stays as
        // set in the layout.
        userModel.unsubscribeUrl?.let {
            val unsubscribeItem = accountScreen.findViewById<SettingsItemView>(R.id.unsubscribe)!!
            val title = translator.translate("sg.ui.action.unsubscribe")
            bindLinkItem(unsubscribeItem, it, title)
        }

        // Logout button
        val logOut = accountScreen.findViewById<SettingsItemView>(R.id.log_out)!!
        bindLogoutItem(logOut, translator.translate("sg.ui.action.logout"))
    }

    private fun onLogoutClicked(view: View) {
        val bundle = bundleOf()
        // The result is sent with an empty bundle, so listeners for "logoutAction" learn only that
        // logout was chosen before the back press closes this screen.
        setFragmentResult("logoutAction", bundle)
        requireActivity().onBackPressed()
    }

    private fun onToolbarIconClicked(view: View) {
        parentFragmentManager.popBackStack()
    }

    private fun openWebLink(subscreenTitle: String?, url: String) {
        // A null subscreen title is passed on as an empty string.
        requireActivity().openWebPage(subscreenTitle ?: "", url)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Injection runs before super and before any use of translator, because the lateinit field
        // would throw if read first.
        ExApplication.AppComponentAccessor.getComponent().inject(this)
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColorRes(R.color.barBackground)
        view.findViewById<ImageView>(R.id.toolbar_icon)!!.apply {
            setOnClickListener(this@AccountFragment2::onToolbarIconClicked)
        }

        // The coroutine is tied to the fragment's lifecycle, and the toolbar title is set once the
        // async translation returns.
        lifecycleScope.launch {
            val toolbarTitle = view.findViewById<TextView>(R.id.toolbar_title)!!
            val topBarText = translator.translateArrayAsync("sg.ui.account")
            toolbarTitle.text = topBarText
        }

        (arguments?.getSerializable("user_model") as? UserModel)?.let { userModel ->
            populateAccountView(view.findViewById(R.id.content)!!, userModel)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getEventName() = "account"
}
