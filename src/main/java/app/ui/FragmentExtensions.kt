/*
 * Extension helpers over Fragment and FragmentManager for walking the back stack, checking the
 * fragment list, handling argument bundles and delegating a String argument.
 */
package app.ui

import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.components.TopComponent
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.base2.ComponentFragment
import com.bumptech.glide.manager.SupportRequestManagerFragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import app.util.getColorCompat

/**
 * The range is taken from the count at entry, so a back stack of 3 entries gets exactly three
 * popBackStack calls.
 */
fun FragmentManager.popAllBackStack() {
    for (i in 0 until backStackEntryCount) {
        popBackStack()
    }
}

/**
 * Glide's SupportRequestManagerFragment is ignored, so a manager holding only that fragment still
 * counts as having none.
 */
fun FragmentManager.hasNoFragments() = fragments.none { it !is SupportRequestManagerFragment }

fun FragmentManager.lastFragment() = fragments.lastOrNull()

fun Fragment.startMoreActivity() = TVApiMainActivity.createIntent(requireActivity(), ComponentType.MORE).let { startActivity(it) }

fun Fragment.isTopComponent() = this is ComponentFragment<*> && getCurrentNavigationComponent() is TopComponent

fun Fragment.setStatusBarColorRes(@ColorRes colorRes: Int) = with(requireActivity()) { window.statusBarColor = getColorCompat(colorRes) }

/**
 * Keys from bundle overwrite matching keys in the existing arguments, and a new Bundle is made
 * when the fragment has none.
 */
fun Fragment.addArguments(bundle: Bundle) = (arguments ?: Bundle()).let { it.putAll(bundle); arguments = it }

fun FragmentManager.hasBackStackEntry(name: String): Boolean {
    // Scans from the newest entry down to the oldest and stops at the first name match.
    for (i in backStackEntryCount - 1 downTo 0) {
        if (getBackStackEntryAt(i).name == name) {
            return true
        }
    }
    return false
}

/**
 * Property delegate that reads and writes one String under key; a read gives null when there are
 * no arguments or no such key.
 */
fun stringArgument(key: String) = object : ReadWriteProperty<Fragment, String?> {
    override fun getValue(thisRef: Fragment, property: KProperty<*>) = thisRef.arguments?.getString(key)

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: String?) =
        (thisRef.arguments ?: Bundle()).let { bundle ->
            bundle.putString(key, value)
            thisRef.arguments = bundle
        }
}
