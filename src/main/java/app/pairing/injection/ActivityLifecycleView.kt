/*
 * Declares lifecycle callbacks plus a view factory that takes an Activity and may return no view.
 */
package app.pairing.injection

import android.app.Activity
import android.view.View

interface ActivityLifecycleView {
    fun onStart()
    fun onStop()
    fun onResume()
    fun onPause()
    fun onDestroy()
    fun createView(activity: Activity): View?
}
