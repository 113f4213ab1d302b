package app.norvator.tv.norvator.model.cast

import app.norvator.tv.norvator.model.account.UserDataProvider
import org.json.JSONObject

/**
 * Puts the user's session parameters, which the cast receiver sets on its own streaming session,
 * into this object, and returns it. The names are those of the phone's streaming session.
 */
fun JSONObject.getCastingSessionParameters(userDataProvider: UserDataProvider): JSONObject = apply {
    put("brandId", userDataProvider.brandId)
    put("environment", userDataProvider.environment)
    put("resellerId", userDataProvider.resellerId)
    put("communityName", userDataProvider.community)
    put("userLogin", userDataProvider.userName)
    put("userGUID", userDataProvider.userGUID)
}
