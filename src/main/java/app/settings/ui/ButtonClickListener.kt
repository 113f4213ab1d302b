/*
 * Handles any click by asking the fragment for login, whatever view was clicked.
 */
package app.settings.ui

import android.view.View

class ButtonClickListener(
    private val fragment: TvApiSettingsFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.onLoginRequested()
    }
}
