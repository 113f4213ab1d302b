// Stand-in for Firebase Dynamic Links (firebase-dynamic-links), which the registry does not serve:
// the members that the app calls, written from its callers. It reads the deep link from the link
// that opened the app: a long dynamic link carries it in its "link" parameter.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PendingDynamicLinkData(val link: Uri?)

class FirebaseDynamicLinks private constructor() {

    fun getDynamicLink(dynamicLink: Uri): Task<PendingDynamicLinkData?> = Tasks.forResult(read(dynamicLink))

    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> =
        Tasks.forResult(intent.data?.let { read(it) })

    private fun read(uri: Uri): PendingDynamicLinkData? =
        uri.takeIf { it.isHierarchical }?.getQueryParameter("link")?.let { PendingDynamicLinkData(Uri.parse(it)) }

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}
