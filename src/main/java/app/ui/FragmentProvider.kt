/*
 * Each invocation hands back the same Fragment instance given at construction.
 */
package app.ui

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke() = fragment
}
