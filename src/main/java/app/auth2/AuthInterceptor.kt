/*
 * Attaches authorization to outgoing OkHttp requests using the provision fetched through the
 * ConsentManager. The request's full URL is matched by exact string equality against the endpoints
 * of the SSO authenticator's authentication functions. The matching entry's bearer type picks the
 * scheme: a stored SSO token, a RequestSigner signature, or none. runBlocking holds the calling
 * OkHttp thread until the provision fetch finishes. If the provision, the authenticator or a
 * matching endpoint is absent, an unauthenticated response is returned and the request is never
 * sent.
 */
package app.auth2

import app.auth.xml.getTvapiSsoAuthenticator
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.tvapi.provision.auth.BearerType
import app.ui.setAuthorization
import app.ui.unauthenticatedResponse
import app.ui.withBearerAuth
import api.ConsentManager
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor(
    private val sharedPrefs: UserPreferences,
    private val provisionRepository: ConsentManager,
    private val clientSecretAuthorization: RequestSigner,
) : Interceptor {

    // Authorizes a request by the bearer type of the provisioned endpoint it targets.
    override fun intercept(chain: Interceptor.Chain): Response = runBlocking {
        val requiredAuthenticationUrl = chain.request().url.toString()
        provisionRepository.fetchProvision()
            ?.getTvapiSsoAuthenticator()
            ?.authenticationFunctions
            ?.entries
            ?.firstOrNull { (_, endpoint) -> endpoint.endpoint == requiredAuthenticationUrl }
            ?.let { (entry, _) ->
                when (entry.bearer) {
                    BearerType.SSO_TOKEN -> {
                        // Without a stored token the chain is never called, and the let block
                        // returns the unauthenticated response instead.
                        val ssoToken = sharedPrefs.getSsoToken()
                            ?: return@let chain.request().unauthenticatedResponse()
                        val authenticatedFetchMilestone = chain.request().withBearerAuth(ssoToken)
                        chain.proceed(authenticatedFetchMilestone)
                    }
                    BearerType.CLIENT_SECRET -> {
                        // A missing secret or a blank key sends the request unchanged rather than
                        // failing it.
                        if (clientSecretAuthorization.hasCredentials()) {
                            val authenticatedFetchMilestone: Request = chain.request()
                                .newBuilder()
                                .setAuthorization(clientSecretAuthorization.sign(chain.request()))
                                .build()
                            chain.proceed(authenticatedFetchMilestone)
                        } else {
                            chain.proceed(chain.request())
                        }
                    }
                    else -> chain.proceed(chain.request())
                }
            }
            ?: chain.request().unauthenticatedResponse()
    }
}
