package app.norvator.tv.norvator.model.login

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn

/**
 * The session the TV API creates at log-in: the session token with its lifetime in seconds, the
 * user's account data and the parameters of the session.
 */
data class TvApiLoginResult(
    val token: String?,
    val expiresIn: Int?,
    val hasConsentBeenGiven: Boolean,
    val demo: Boolean?,
    val userName: String?,
    val communityName: String?,
    val brandName: String?,
    val resellerId: String?,
    val userLogin: String?,
    val userGUID: String?,
    val countryCode: String?,
    val lang: String?,
    val ssoToken: String?,
    val refreshToken: String?,
    val reload: Boolean?,
    val update: Boolean?,
    val params: TvApiLoginParams?
) {
    /** The session token, valid for expiresIn seconds. */
    val expirableToken: Expirable<String>
        get() = expireIn(token.orEmpty(), expiresIn ?: 0)
}

data class TvApiLoginParams(
    val userStatus: String?,
    val fingerprintTimeInterval: Int?,
    val fingerprintKey: String?,
    val fingerprintIsAliveUrl: String?,
    val fingerprintKeyGenDate: Long?,
    val userSubscriberId: String?
)
