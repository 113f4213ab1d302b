package app.norvator.tv.norvator.model.tvapi.provision.auth

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

/**
 * The functions an authenticator offers, the keys of its authenticationFunctions map. bearer says
 * how a request to the function's endpoint is authorized: with the user's SSO token (functions
 * for a logged-in user) or signed with the client secret.
 */
enum class AuthenticationFunction(val bearer: BearerType) {
    Login(BearerType.CLIENT_SECRET),
    Register(BearerType.CLIENT_SECRET),
    SimpleSignup(BearerType.CLIENT_SECRET),
    Recover(BearerType.CLIENT_SECRET),
    Demo(BearerType.CLIENT_SECRET),
    LoginByToken(BearerType.CLIENT_SECRET),
    MigrateLogin(BearerType.CLIENT_SECRET),
    Voucher(BearerType.CLIENT_SECRET),
    Account(BearerType.SSO_TOKEN),
    Change(BearerType.SSO_TOKEN),
    Logout(BearerType.SSO_TOKEN),
    Packages(BearerType.SSO_TOKEN),
    Receipt(BearerType.SSO_TOKEN),
    ReversePairingConfirm(BearerType.SSO_TOKEN)
}

enum class BearerType {
    SSO_TOKEN,
    CLIENT_SECRET
}

/**
 * One provisioned function: its endpoint, for an M7 log-in the SOAP SSO service, and for
 * SimpleSignup the web page to sign up on.
 */
data class AuthenticationFunctionItem(
    val endpoint: String?,
    val ssoService: String?,
    val signupUrl: String?
)

/**
 * Reads a function name case-insensitively ("login", "Login"); a name the app does not know
 * gives null.
 */
class AuthenticationFunctionDeserializer : JsonDeserializer<AuthenticationFunction?> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): AuthenticationFunction? {
        val name = json?.takeIf { it.isJsonPrimitive }?.asString ?: return null
        return AuthenticationFunction.values().firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
