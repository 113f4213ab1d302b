/*
 * Runnable that starts PvrVariantActivity from the held activity with an explicit intent that
 * carries no extras.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import android.content.Intent
import app.norvator.tv.norvator.pvr_variant.PvrVariantActivity

class OpenPvrVariantRunnable(private val activity: Activity) : Runnable {
    override fun run() {
        activity.startActivity(Intent(activity, PvrVariantActivity::class.java))
    }
}
