/*
 * Retrofit service for playback stop markers. It can fetch all of the user's markers, post a batch
 * update, or read and replace one marker by asset id.
 */
package tvapi

import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerUpdate
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerUpdateResponse
import app.norvator.tv.norvator.model.tvapi.response.UserStopMarkers

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface StopMarkerApi {

    @GET("markers")
    suspend fun getUserStopMarkers(): UserStopMarkers

    @POST("markers")
    suspend fun saveStopMarkers(@Body body: StopMarkerUpdate): StopMarkerUpdateResponse

    @GET("markers/{id}")
    suspend fun getStopMarker(@Path("id") assetId: String): ShortStopMarker

    /**
     * Sends the whole ShortStopMarker for assetId, which fills the {id} path segment, and returns
     * the ShortStopMarker from the reply.
     */
    @PUT("markers/{id}")
    suspend fun updateStopMarker(@Path("id") assetId: String, @Body body: ShortStopMarker): ShortStopMarker
}
