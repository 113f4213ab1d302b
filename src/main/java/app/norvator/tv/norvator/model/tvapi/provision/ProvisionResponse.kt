package app.norvator.tv.norvator.model.tvapi.provision

import app.norvator.tv.norvator.model.tvapi.response.SystemResponse

/** The provision as the server sends it. */
data class ProvisionResponse(
    val system: SystemResponse?,
    val branding: BrandingProperties?,
    val session: SessionProperties?,
    val authenticators: List<ProvisionAuthenticator>?,
    val isM7SSOMigration: Boolean?
)

/**
 * Maps the provision response. Without the TV API SSO flow the authenticators are left out, so
 * the app logs in through the legacy API.
 */
object ProvisionMapper {
    fun map(response: ProvisionResponse, isTvapiFlow: Boolean): Provision = with(response) {
        Provision(
            system = system,
            branding = branding,
            session = session,
            authenticators = authenticators.takeIf { isTvapiFlow },
            isM7SSOMigration = isM7SSOMigration
        )
    }
}
