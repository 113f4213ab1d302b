/*
 * Main Retrofit service for content and account endpoints, covering assets and collections,
 * products and rentals, EPG schedule, reminders, bookmarks, favourites and recordings. A Device &
 * User region covers profile, settings, devices, members and PIN handling. Every method is a
 * suspend function, so calls must run inside a coroutine, and HTTP errors surface as thrown
 * exceptions. Paths are relative, so the base URL given when the service is built decides the
 * host. Several writes declare Any as their result, so callers get no typed data from them.
 */
package tvapi

import app.norvator.tv.norvator.ds.models.favourite.FavouriteUpdate
import app.norvator.tv.norvator.model.Favourites
import app.norvator.tv.norvator.model.bookmarks.BookmarksUpdateRequest
import app.norvator.tv.norvator.model.cast.MirrorTokenRequest
import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackReport
import app.norvator.tv.norvator.model.entitlements.UserEntitlements
import app.norvator.tv.norvator.model.login.ReversePairingConfirmParams
import app.norvator.tv.norvator.model.login.ReversePairingConfirmResponse
import app.norvator.tv.norvator.model.packages.AllProducts
import app.norvator.tv.norvator.model.parentalControl.NorvaRenType
import app.norvator.tv.norvator.model.parentalControl.PinChange
import app.norvator.tv.norvator.model.parentalControl.PinVerification
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.recording.RecordingUpdateRequest
import app.norvator.tv.norvator.model.registration.PushRegistrationBody
import app.norvator.tv.norvator.model.reminder.ReminderUpdateRequest
import app.norvator.tv.norvator.model.tvapi.DeviceList
import app.norvator.tv.norvator.model.tvapi.DeviceUpdateRequest
import app.norvator.tv.norvator.model.tvapi.RentParameters
import app.norvator.tv.norvator.model.tvapi.ShortRecordingResponse
import app.norvator.tv.norvator.model.tvapi.ShortReminder
import app.norvator.tv.norvator.model.tvapi.response.AssetListOwnerResponse
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfoResponse
import app.norvator.tv.norvator.model.tvapi.response.BouquetResponse
import app.norvator.tv.norvator.model.tvapi.response.CollectionsResponse
import app.norvator.tv.norvator.model.tvapi.response.DiscoveryRowResponse
import app.norvator.tv.norvator.model.tvapi.response.EpgScheduleResponse
import app.norvator.tv.norvator.model.tvapi.response.MemberIconsListResponse
import app.norvator.tv.norvator.model.tvapi.response.MemberListResponse
import app.norvator.tv.norvator.model.tvapi.response.MemberResponse
import app.norvator.tv.norvator.model.tvapi.response.MirrorTokenResponse
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordingsResponse
import app.norvator.tv.norvator.model.tvapi.response.PingResponse
import app.norvator.tv.norvator.model.tvapi.response.RentResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortBookmarkResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortReminderResponse

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import com.google.gson.JsonObject

import okhttp3.ResponseBody

interface TvApi {

    /**
     * Returns the next episode for asset id in the same ShortAssetResponse shape that getAsset
     * uses.
     */
    @GET("assets/{id}/next_episode")
    suspend fun getNextEpisode(@Path("id") id: String): ShortAssetResponse

    /**
     * series is always sent, as series=true or series=false, so the one endpoint serves both
     * cases.
     */
    @POST("assets/{id}/record")
    suspend fun recordAsset(
        @Path("id") id: String,
        @Query("series") series: Boolean
    ): ShortRecordingResponse

    /**
     * Posts playback parameters and receives a MediaUrl for the trailer of asset id.
     */
    @POST("assets/{id}/trailer")
    suspend fun requestTrailer(@Path("id") id: String, @Body body: MediaParametersRequest): MediaUrl

    @GET("assets/{id}")
    suspend fun getAsset(@Path("id") id: String): ShortAssetResponse

    /**
     * Only query is required. Retrofit drops each nullable parameter left null, so assets("x")
     * sends just ?query=x, while adding limit = 20 gives ?query=x&limit=20.
     */
    @GET("assets")
    suspend fun assets(
        @Query("query") query: String,
        @Query("from") from: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("until") until: String? = null,
        @Query("asset") asset: String? = null,
        @Query("sort") sort: String? = null
    ): AssetListResponse

    /**
     * Unlike assets, this endpoint requires asset, sort and group; only limit may be omitted.
     */
    @GET("collections/{name}")
    suspend fun collections(
        @Path("name") name: String,
        @Query("asset") assetId: String,
        @Query("sort") sort: String,
        @Query("group") group: String,
        @Query("limit") limit: Int? = null
    ): CollectionsResponse

    /**
     * The reply is a bare JSON array, decoded straight into a list of rows.
     */
    @GET("discovery/{name}")
    suspend fun getDiscoveryRow(@Path("name") name: String): List<DiscoveryRowResponse>

    @GET("library/{name}")
    suspend fun getLibrary(@Path("name") name: String): CollectionsResponse

    @GET("owners")
    suspend fun getOwners(): AssetListOwnerResponse

    /**
     * All three query parameters are required and sent on every call.
     */
    @GET("search")
    suspend fun search(
        @Query("query") query: String,
        @Query("category") category: String,
        @Query("asset") assetId: String
    ): CollectionsResponse

    @GET("products")
    suspend fun getProducts(): AllProducts

    @GET("entitlements")
    suspend fun getEntitlements(): UserEntitlements

    /**
     * Both id and dealName fill path segments. For example, id a1 with dealName hd gives
     * assets/a1/rent/hd.
     */
    @POST("assets/{id}/rent/{dealName}")
    suspend fun rentAsset(@Path("id") id: String, @Path("dealName") dealName: String, @Body data: RentParameters): RentResponse

    @GET("bouquet")
    suspend fun getBouquet(): BouquetResponse

    /**
     * channels is a single string, so any list of channels has to be joined into it by the caller.
     */
    @GET("schedule/now")
    suspend fun getNowSchedule(@Query("channels") channels: String): EpgScheduleResponse

    /**
     * from and until are passed through as strings unchanged, so their format is entirely up to
     * the caller.
     */
    @GET("schedule")
    suspend fun getSchedule(
        @Query("channels") channels: String,
        @Query("from") from: String,
        @Query("until") until: String
    ): EpgScheduleResponse

    @GET("ping")
    suspend fun ping(): PingResponse

    /**
     * Reminders are changed by a batch POST here, while setReminder adds one through the asset
     * path.
     */
    @POST("reminders")
    suspend fun updateReminder(@Body body: ReminderUpdateRequest): Any

    @POST("assets/{id}/remind")
    suspend fun setReminder(@Path("id") assetId: String): ShortReminder

    @GET("reminders")
    suspend fun getReminders(): ShortReminderResponse

    @GET("bookmarks")
    suspend fun getBookmarks(): ShortBookmarkResponse

    @POST("bookmarks")
    suspend fun updateBookmarks(@Body body: BookmarksUpdateRequest): Any

    @GET("favourites")
    suspend fun getFavourites(): Favourites

    @POST("favourites")
    suspend fun updateFavourites(@Body body: FavouriteUpdate): Any

    @GET("recordings")
    suspend fun getRecordings(): NpvrRecordingsResponse

    @POST("recordings")
    suspend fun updateRecording(@Body body: RecordingUpdateRequest): Any

    // region Device & User
    @GET("profile")
    suspend fun getProfile(): JsonObject

    /**
     * Settings travel as untyped JsonObject in both directions. updateSettings hands back the
     * server's JsonObject reply.
     */
    @GET("settings")
    suspend fun getSettings(): JsonObject

    @PUT("settings")
    suspend fun updateSettings(@Body body: JsonObject): JsonObject

    @GET("devices")
    suspend fun getDevices(): DeviceList

    @POST("devices")
    suspend fun updateDevice(@Body deviceUpdate: DeviceUpdateRequest): Any

    @GET("members")
    suspend fun getMembers(): MemberListResponse

    /**
     * Members are created and updated from raw JsonObject bodies. The {id} in updateMember selects
     * which member changes.
     */
    @POST("members")
    suspend fun createMember(@Body body: JsonObject): MemberResponse

    @PUT("members/{id}")
    suspend fun updateMember(@Path("id") id: String, @Body body: JsonObject): MemberResponse

    /**
     * Returns the raw ResponseBody rather than a decoded model.
     */
    @DELETE("members/{id}")
    suspend fun deleteMember(@Path("id") id: String): ResponseBody

    @GET("member_icons")
    suspend fun getMemberIcons(): MemberIconsListResponse

    /**
     * Retrofit writes the NorvaRenType into the {type} segment as a string, by default via
     * toString(), so verifyPin and changePin use one path shape per type.
     */
    @POST("pin/{type}/verify")
    suspend fun verifyPin(@Path("type") type: NorvaRenType, @Body data: PinVerification): Any

    @POST("pin/{type}/change")
    suspend fun changePin(@Path("type") type: NorvaRenType, @Body data: PinChange): Any
    // endregion

    @GET("assets/{id}/next")
    suspend fun getBingeWatchInfo(
        @Path("id") id: String,
        @Query("playlist") playlist: String
    ): BingeWatchInfoResponse

    /**
     * seriesId fills the path segment under recordings/scheduledSeries.
     */
    @DELETE("recordings/scheduledSeries/{id}")
    suspend fun deleteScheduledSeries(@Path("id") seriesId: String): Any

    @POST("downloadplaybackstats")
    suspend fun reportDownloadPlayback(@Body data: DownloadPlaybackReport): Any

    /**
     * apnsAppId is nullable. When it is null, Retrofit omits the query parameter and the request
     * goes to pushregistration alone, with only the body.
     */
    @PUT("pushregistration")
    suspend fun updatePushRegistration(
        @Query("apnsAppId") apnsAppId: String?,
        @Body
        pushRegistrationBody: PushRegistrationBody
    ): Any

    /**
     * The same nullable apnsAppId rule applies here: a null value leaves the query string empty.
     */
    @DELETE("pushregistration")
    suspend fun unregisterPush(@Query("apnsAppId") apnsAppId: String?): Any

    @POST("mirror")
    suspend fun createMirrorToken(@Body body: MirrorTokenRequest): MirrorTokenResponse

    /**
     * Posts the confirmation parameters under the devices path and returns a typed confirmation
     * response.
     */
    @POST("devices/reversePairingConfirm")
    suspend fun confirmReversePairing(@Body params: ReversePairingConfirmParams): ReversePairingConfirmResponse
}
