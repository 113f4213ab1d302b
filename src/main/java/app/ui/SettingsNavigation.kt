package app.ui

import androidx.fragment.app.Fragment

/** Returns from a page opened out of the settings page to the settings page. */
fun Fragment.goToSettings() {
    parentFragmentManager.popBackStack()
}
