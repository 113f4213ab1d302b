package app.norvator.tv.norvator.model.deeplink

import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction

import java.io.Serializable

/** What a deep link asks the app to do. Serializable, as it travels in an Intent. */
sealed class DeepLinkAction : Serializable

/** Deep links to a log-in page, for a user who is not logged in. */
sealed class AuthenticationDeepLinkAction(val authenticationFunction: AuthenticationFunction?) : DeepLinkAction() {
    object OpenLandingPage : AuthenticationDeepLinkAction(null)
    object OpenLoginPage : AuthenticationDeepLinkAction(AuthenticationFunction.Login)
    object OpenRegisterPage : AuthenticationDeepLinkAction(AuthenticationFunction.Register)
    object OpenSignupPage : AuthenticationDeepLinkAction(AuthenticationFunction.SimpleSignup)
}

/** Deep links to content of the main screen. */
sealed class ContentDeepLinkAction : DeepLinkAction() {
    data class OpenAsset(val shortAssetId: String, val autoPlay: Boolean) : ContentDeepLinkAction()
    data class OpenFragment(val componentType: ComponentType) : ContentDeepLinkAction()
    data class OpenReminder(val channelName: String) : ContentDeepLinkAction()
    data class OpenDownload(val downloadId: String) : ContentDeepLinkAction()
    data class OpenWebView(val url: String) : ContentDeepLinkAction()
}

/** Which back end the app logs in with: the legacy IDX (SAPI) or the TV API. */
enum class AuthenticationApi {
    SAPI,
    TVAPI
}
