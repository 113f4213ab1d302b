/*
 * Retrofit service interface declaring suspending HTTP calls for favourites, asset blackouts,
 * playback URLs, asset listings, the current EPG schedule and next-episode data. Paths are
 * relative to the base URL of whichever Retrofit instance creates the implementation, and each
 * call returns its declared response type.
 */
package app.tvapi2

import app.norvator.tv.norvator.model.Favourites
import app.norvator.tv.norvator.model.player.BlackoutResponse
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfoResponse
import app.norvator.tv.norvator.model.tvapi.response.EpgScheduleResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PlayerApi {

    /*************** Favourites API ***************/
    @GET("favourites")
    suspend fun getFavourites(): Favourites

    /*************** Player API ***************/
    @GET("assets/{id}/blackouts")
    suspend fun getBlackouts(@Path("id") assetId: String): BlackoutResponse

    /**
     * POSTs the media parameters as the request body and returns the playback URL for the asset
     * named in the path.
     */
    @POST("assets/{id}/play")
    suspend fun playAsset(
        @Path("id") id: String,
        @Body body: MediaParametersRequest
    ): MediaUrl


    /**
     * Only query is required; Retrofit leaves out any query parameter passed as null, so the
     * defaults keep them off the URL.
     */
    @GET("assets")
    suspend fun listAssets(
        @Query("query") query: String,
        @Query("from") from: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("until") until: String? = null,
        @Query("asset") asset: String? = null,
        @Query("sort") sort: String? = null,
    ): AssetListResponse

    /*************** TV EPG API ***************/
    @GET("schedule/now")
    suspend fun getNowSchedule(@Query("channels") channels: String): EpgScheduleResponse

    /*************** VOD API ***************/
    @GET("assets/{id}/next")
    suspend fun getNextAssets(
        @Path("id") id: String,
        @Query("playlist") playlist: String
    ): BingeWatchInfoResponse

    @GET("assets/{id}")
    suspend fun getShortAsset(@Path("id") id: String): ShortAssetResponse

}
