/*
 * Applies user model emissions to the settings screen: null hides the profile row, username and
 * welcome text, while a non-null model goes to the fragment's update handler.
 */
package app.settings.ui

import android.view.View
import android.widget.TextView
import app.norvator.tv.norvator.model.user.UserModel
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import kotlinx.coroutines.flow.FlowCollector
import nl.wellaria.vlaanderen.R

class UserModelCollector(
    private val fragment: TvApiSettingsFragment,
) : FlowCollector<UserModel?> {
    override suspend fun emit(value: UserModel?) {
        if (value == null) {
            // Each lookup throws if the fragment has no view or an id is missing.
            fragment.requireView().findViewById<SettingsItemView>(R.id.profile_item)!!.visibility = View.GONE
            fragment.requireView().findViewById<TextView>(R.id.username_tv)!!.visibility = View.GONE
            fragment.requireView().findViewById<TextView>(R.id.welcome_text)!!.visibility = View.GONE
        } else {
            fragment.handleUserModelUpdate(value)
        }
    }
}
