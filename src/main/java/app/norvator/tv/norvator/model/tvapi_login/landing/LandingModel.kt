package app.norvator.tv.norvator.model.tvapi_login.landing

import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunctionItem

/** What the welcome page offers: the provisioned authentication functions. */
data class LandingModel(
    val authenticationFunctions: Map<AuthenticationFunction, AuthenticationFunctionItem> = emptyMap(),
    val sessionProperties: SessionProperties = SessionProperties(null, null)
)
