/*
 * Each click launches a coroutine in the fragment's lifecycleScope, so the work is cancelled when
 * the fragment is destroyed. The view model is checked in order, so a TV API provision wins over a
 * SAPI one. If there is neither, the click does nothing.
 */
package app.settings.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity.Companion.start
import app.util.openSignup
import kotlinx.coroutines.launch

class LoginClickListener(
    private val fragment: TvApiSettingsFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.lifecycleScope.launch {
            // TV API provisions register in-app, SAPI provisions open the external signup
            if (fragment.getSettingsViewModel().hasTvApiProvision())
                fragment.requireContext().start(
                    AuthenticationFunction.Register
                )
            else if (fragment.getSettingsViewModel().hasSapiProvision())
                fragment.requireContext().openSignup(fragment.getSettingsViewModel().getProvision())
        }
    }
}
