/*
 * Answers questions about a provisioning config's SSO authenticator: which authentication
 * functions it offers, whether it is the m7_sso type and which token strategy to build. Every
 * check starts from getTvapiSsoAuthenticator, and the nullable-receiver variants treat a null
 * Provision or a missing authenticator as offering no functions.
 */
package app.auth.xml

import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunctionItem
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy

fun Provision?.getAuthenticationFunctions() = this?.getTvapiSsoAuthenticator()?.authenticationFunctions

val Provision?.hasRegisterAuthentication
    get() = this?.getTvapiSsoAuthenticator()
            ?.authenticationFunctions
            ?.get(AuthenticationFunction.Register) != null

val Provision?.hasSignupAuthentication
    get() = this?.getTvapiSsoAuthenticator()
            ?.authenticationFunctions
            ?.get(AuthenticationFunction.SimpleSignup) != null

val Provision?.hasSignupOrRegisterAuthentication
    get() = this?.getTvapiSsoAuthenticator()?.authenticationFunctions.hasSignupOrRegisterItems()

/**
 * True when the map holds an entry for Register or SimpleSignup; a null map gives false.
 */
fun Map<AuthenticationFunction, AuthenticationFunctionItem>?.hasSignupOrRegisterItems() =
        this?.get(AuthenticationFunction.Register) != null ||
                this?.get(AuthenticationFunction.SimpleSignup) != null

fun Provision.hasTvapiSsoType() = getTvapiSsoAuthenticator() != null

/**
 * An m7_sso authenticator gets the token wrapped as a refresh token, while a null Provision or any
 * other type wraps it as an SSO token.
 */
fun Provision?.createSsoTokenStrategy(token: String) =
        if (this?.isM7SsoType() == true) {
            SSOTokenStrategy.RefreshToken(token)
        } else {
            SSOTokenStrategy.SSOToken(token)
        }

// Prefers the default authenticator, otherwise the first SSO one
fun Provision.getTvapiSsoAuthenticator() =
        this.authenticators?.firstOrNull { it.default == true } ?: this.authenticators?.firstOrNull { it.type == "tvapi_sso" || it.type == "m7_sso" }

/**
 * Decided by the selected authenticator, so a default-flagged authenticator of another type makes
 * this false even when an m7_sso one exists.
 */
fun Provision.isM7SsoType() =
        this.getTvapiSsoAuthenticator()?.type == "m7_sso"
