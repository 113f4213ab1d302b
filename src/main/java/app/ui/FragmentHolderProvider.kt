/*
 * A function object that returns the Fragment it was built with on every call.
 */
package app.ui

import androidx.fragment.app.Fragment

class FragmentHolderProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke() = fragment
}
