package app.norvator.tv.norvator.model.user

import java.io.Serializable

/**
 * The signed-in user as the profile and account screens show it. userLabel is the translated
 * label, labelBackgroundColor its colour; myAccount and unsubscribeUrl are web page links.
 */
data class UserModel(
    val userName: String,
    val stringLoggedInAs: String?,
    val userLabel: String?,
    val labelBackgroundColor: Int?,
    val isLoggedIn: Boolean,
    val isSignInFlowVisible: Boolean,
    val isVoucherCode: Boolean,
    val myAccount: String?,
    val unsubscribeUrl: String?,
) : Serializable
