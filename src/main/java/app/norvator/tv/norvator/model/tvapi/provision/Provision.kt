package app.norvator.tv.norvator.model.tvapi.provision

import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunctionItem
import app.norvator.tv.norvator.model.tvapi.response.SystemResponse

/**
 * The device's provision: system settings, branding, the session properties for log-in and the
 * authenticators whose functions the log-in screens call.
 */
data class Provision(
    val system: SystemResponse?,
    val branding: BrandingProperties?,
    val session: SessionProperties?,
    val authenticators: List<ProvisionAuthenticator>?,
    val isM7SSOMigration: Boolean?
)

/**
 * One authenticator of the provision. type is for example "tvapi_sso" or "m7_sso"; ssoService is
 * the SOAP service an M7 log-in goes through.
 */
data class ProvisionAuthenticator(
    val type: String?,
    val default: Boolean?,
    val authenticationFunctions: Map<AuthenticationFunction, AuthenticationFunctionItem>?,
    val forcedRefresh: Boolean? = null,
    val forcedRefreshDelay: Int? = null
)

/** Provision data that the session and demo requests send back to the server. */
data class SessionProperties(
    val provisionData: String?,
    val brand: String?
)

/** Operator links and label variables (for example TNC_URL) of the brand. */
data class BrandingProperties(
    val operatorWebLinks: Map<String, String>?,
    val labelVariables: Map<String, String>?
)

/** System parameters that older back ends send under their own keys. */
data class LegacySystemParams(
    val supportedPvrVariants: List<String?>,
    val minVersion: String?,
    val callCenterNumber: String?,
    val errorInterval: Int?,
    val pgDefaultLevel: Int?
)
