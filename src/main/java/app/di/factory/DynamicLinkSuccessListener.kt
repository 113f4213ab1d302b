/*
 * Completes the shared deferred with the link data the lookup returned. When the lookup succeeds
 * but returns null, it completes with null and logs this, just as the failure listener does.
 */
package app.di.factory

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import kotlinx.coroutines.CompletableDeferred

class DynamicLinkSuccessListener(private val completionSource: CompletableDeferred<PendingDynamicLinkData?>) :
    OnSuccessListener<PendingDynamicLinkData?> {
    override fun onSuccess(data: PendingDynamicLinkData?) {
        data?.let {
            completionSource.complete(it)
        } ?: run {
            completionSource.complete(null)
            Log.e("DeepLink", "Got deep link error: linkData is null")
        }
    }
}
