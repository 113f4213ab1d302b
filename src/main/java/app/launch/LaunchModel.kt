/*
 * Holds the authentication API for a launch, plus an optional authentication function that
 * defaults to null.
 */
package app.launch

import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction

data class LaunchModel(
    val api: AuthenticationApi,
    val authenticationFunction: AuthenticationFunction? = null
)
