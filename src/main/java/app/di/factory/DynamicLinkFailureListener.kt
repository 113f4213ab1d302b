/*
 * Completes the shared deferred with null when the dynamic-link lookup fails, so the suspended
 * resolver resumes with no link. The error is only logged.
 */
package app.di.factory

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import kotlinx.coroutines.CompletableDeferred

class DynamicLinkFailureListener(private val completionSource: CompletableDeferred<PendingDynamicLinkData?>) :
    OnFailureListener {
    override fun onFailure(exception: Exception) {
        completionSource.complete(null)
        Log.e("DeepLink", "Got deep link error $exception")
    }
}
