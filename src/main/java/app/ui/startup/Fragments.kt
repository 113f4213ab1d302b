/*
 * Reports whether the manager's first fragment is a GdprConfigureFragment, and gives false when
 * the manager holds no fragments.
 */
package app.ui.startup

import androidx.fragment.app.FragmentManager
import app.consent.GdprConfigureFragment

fun FragmentManager.isRootFragment() = isFirstFragmentRoot()

private fun FragmentManager.isFirstFragmentRoot(): Boolean {
	return (fragments.firstOrNull() as? GdprConfigureFragment) != null
}
