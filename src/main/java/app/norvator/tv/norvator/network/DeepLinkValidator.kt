package app.norvator.tv.norvator.network

import android.net.Uri

/** Accepts only web links (http or https with a host) as in-app message deep links. */
class DeepLinkValidator {

    fun isValid(uri: Uri): Boolean =
        (uri.scheme == "https" || uri.scheme == "http") && !uri.host.isNullOrBlank()
}
