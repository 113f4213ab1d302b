/*
 * Retrofit service that posts the same LoginParameters body either to open a session or to
 * provision, each with its own response type.
 */
package tvapi

import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.tvapi.provision.LoginParameters
import app.norvator.tv.norvator.model.tvapi.provision.ProvisionResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface SessionApi {

    @POST("session")
    suspend fun createSession(@Body body: LoginParameters): TvApiLoginResult

    @POST("provision")
    suspend fun createProvision(@Body body: LoginParameters): ProvisionResponse

}
