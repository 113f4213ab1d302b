/*
 * Turns a deep-link URL string or an Android Intent into a DeepLinkAction. Each input is first
 * matched directly by its path segments and query parameters. If that yields nothing, it goes to
 * Firebase Dynamic Links, and the link Firebase unwraps is matched the same way. Every match
 * attempt first tries a token login from the "token" query parameter. Asset, page, reminder and
 * download cases each have their own builder, and page routing also reads login state and, for
 * register pages, a provision.
 */
package app.di.factory

import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.webkit.URLUtil
import api.ConsentManager
import app.auth.xml.hasRegisterAuthentication
import app.auth.xml.hasSignupAuthentication
import app.di.notification.UriResolver
import app.login.TokenLoginRepository
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.deeplink.AuthenticationDeepLinkAction
import app.norvator.tv.norvator.model.deeplink.ContentDeepLinkAction
import app.norvator.tv.norvator.model.deeplink.DeepLinkAction
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeepLinkResolver(
    private val deepLinkSolver: UriResolver,
    private val sharedPrefs: UserPreferences,
    private val provisionRepository: ConsentManager,
    private val loginByTokenUseCase: TokenLoginRepository
) {

    companion object {

        private const val TOKEN = "token"
    }

    /**
     * Runs at the start of every match attempt, so a dynamic link that unwraps to a URL carrying a
     * token also triggers a login. A missing parameter, or a read that throws, skips the login
     * silently.
     */
    private suspend fun loginWithToken(deepLink: Uri) {
        val token = runCatching { deepLink.getQueryParameter(TOKEN) }.getOrNull() ?: return
        loginByTokenUseCase.loginByToken(token)
    }

    /**
     * Diagnostic only: the segment is decoded as Base64 without line wrapping and printed as text.
     * A decode failure is logged and swallowed, so it never stops asset routing.
     */
    private fun logDecodedContext(context: String) {
        try {
            val decodedJson = Base64.decode(context, Base64.NO_WRAP)
            Log.d("DeepLink", "Decoded Json " + decodedJson.decodeToString())
        } catch (e: Exception) {
            Log.e("DeepLink", "Error decoding deep link context " + e.message + ".")
        }
    }

    private suspend fun resolveDeepLink(deepLink: Uri): DeepLinkAction? {
        loginWithToken(deepLink)

        val segments = deepLink.pathSegments
        val reminderChannelName = deepLink.getReminderChannelName()
        val downloadId = deepLink.getDownloadId()

        // The order of the branches sets precedence. A path containing both "asset" and "page"
        // opens the asset, and any path match beats the reminder and download query parameters.
        // For example, /page/inbox?download_id=7 opens the inbox, not the download.
        return when {
            "asset" in segments -> buildAssetAction(segments)
            "page" in segments -> buildPageAction(segments)
            reminderChannelName != null -> buildReminderAction(reminderChannelName)
            downloadId != null -> buildDownloadAction(downloadId)
            else -> null
        }
    }

    /**
     * getQueryParameter throws on opaque, non-hierarchical URIs such as mailto: links. The
     * exception is printed and the parameter is treated as absent.
     */
    private fun Uri.getDownloadId(): String? {
        return try {
            getQueryParameter("download_id")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun Uri.getReminderChannelName(): String? {
        return try {
            getQueryParameter("reminder_channel_name")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Final fallback of resolveUrl: only a string that URLUtil accepts as a valid URL opens a web
     * view, and anything else yields no action.
     */
    private fun buildWebViewAction(deepLinkUrl: String): DeepLinkAction? {
        return if (URLUtil.isValidUrl(deepLinkUrl)) {
            ContentDeepLinkAction.OpenWebView(deepLinkUrl)
        } else {
            null
        }
    }

    /**
     * The segment after "asset" is the id, and an optional segment after that is a context that is
     * only logged. For example, /asset/42/ctx opens asset 42 and logs the decoded "ctx", while a
     * path ending at "asset" gives null.
     */
    private fun buildAssetAction(segments: List<String>): DeepLinkAction? {
        val assetIndex = segments.indexOf("asset")
        if (assetIndex < 0) return null

        val assetId = segments.getOrNull(assetIndex + 1) ?: return null
        val contextIndex = assetIndex + 2
        if (segments.lastIndex >= contextIndex) {
            logDecodedContext(segments[contextIndex])
        }

        return ContentDeepLinkAction.OpenAsset(assetId, false)
    }

    private fun buildDownloadAction(downloadId: String): DeepLinkAction {
        return ContentDeepLinkAction.OpenDownload(downloadId)
    }

    /**
     * The segment after "page" picks the target. Settings and inbox open whatever the login state.
     * Landing, login and register resolve only for logged-out users, and any other id gives null.
     */
    private suspend fun buildPageAction(segments: List<String>): DeepLinkAction? {
        val pageIndex = segments.indexOf("page")
        if (pageIndex < 0) return null

        val pageId = segments.getOrNull(pageIndex + 1) ?: return null
        val isLoggedIn = sharedPrefs.isLoggedIn()
        // The provision is only needed to pick between the register and signup pages
        val provision: Provision? = if (pageId == "register") {
            // Fetched on the IO dispatcher and only for "register", so other page ids skip this
            // call.
            withContext(Dispatchers.IO) { provisionRepository.fetchProvision() }
        } else null

        return when {
            pageId == "settings" -> ContentDeepLinkAction.OpenFragment(ComponentType.MORE)
            pageId == "inbox" -> ContentDeepLinkAction.OpenFragment(ComponentType.INBOX)
            pageId == "landing" && !isLoggedIn -> AuthenticationDeepLinkAction.OpenLandingPage
            pageId == "login" && !isLoggedIn -> AuthenticationDeepLinkAction.OpenLoginPage
            // Register is checked before signup, so when the provision allows both, the register
            // page wins.
            pageId == "register" && !isLoggedIn && provision.hasRegisterAuthentication -> AuthenticationDeepLinkAction.OpenRegisterPage
            pageId == "register" && !isLoggedIn && provision.hasSignupAuthentication -> AuthenticationDeepLinkAction.OpenSignupPage
            else -> null
        }
    }

    private fun buildReminderAction(channelName: String): DeepLinkAction {
        return ContentDeepLinkAction.OpenReminder(channelName)
    }

    suspend fun resolveUrl(deepLinkUrl: String?): DeepLinkAction? {
        if (deepLinkUrl == null) return null

        // Null input, or a string that UriResolver cannot turn into a Uri, returns null before
        // Firebase is contacted.
        val deepLink = deepLinkSolver.resolveUri(deepLinkUrl) ?: return null
        val simpleAction = resolveDeepLink(deepLink)
        if (simpleAction != null) return simpleAction

        // Not a direct deep link: try to resolve it as a Firebase dynamic link
        val dynamicLink = Firebase.dynamicLinks.getDynamicLink(deepLink)
        // The Task listeners complete this deferred, which turns the callback API into a
        // suspending await. Each listener completes it with null when there is no usable link.
        val linkDataDeferred = CompletableDeferred<PendingDynamicLinkData?>()
        dynamicLink.addOnSuccessListener(DynamicLinkSuccessListener(linkDataDeferred))
        dynamicLink.addOnFailureListener(DynamicLinkFailureListener(linkDataDeferred))
        val linkData = linkDataDeferred.await()
        // The web view fallback applies both when Firebase unwraps no link and when the unwrapped
        // link matches no rule, because a null from resolveDeepLink also reaches the elvis.
        return linkData?.link?.let {
            resolveDeepLink(it)
        } ?: buildWebViewAction(deepLinkUrl)
    }

    /**
     * Follows the same two stages as resolveUrl, but starts from the intent's data Uri and lets
     * Firebase read the intent itself. There is no web view fallback.
     */
    suspend fun resolveIntent(intent: Intent): DeepLinkAction? {
        // An intent without data goes straight to the Firebase lookup.
        val simpleAction = intent.data?.let { data -> resolveDeepLink(data) }
        if (simpleAction != null) return simpleAction

        val dynamicLink = Firebase.dynamicLinks.getDynamicLink(intent)
        val linkDataDeferred = CompletableDeferred<PendingDynamicLinkData?>()
        dynamicLink.addOnSuccessListener(DynamicLinkSuccessListener(linkDataDeferred))
        dynamicLink.addOnFailureListener(DynamicLinkFailureListener(linkDataDeferred))
        val linkData = linkDataDeferred.await()
        return linkData?.link?.let { resolveDeepLink(it) }
    }
}
