package app.norvator.tv.norvator

import android.app.Activity

/** What follows the user's grant of the location permission in the tutorial. */
object LocationPermissionHelper {

    /** Reports the grant to analytics. */
    fun onPermissionGranted(activity: Activity) =
        ExApplication.analyticsTracker.trackEvent("location_permission_granted", mapOf("screen" to activity.javaClass.simpleName))
}
