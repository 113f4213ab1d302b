/*
 * Declares the TV backend operations the app calls: status and ping, EPG schedules, library,
 * discovery and collection rows, assets and search, entitlements and products, favourites,
 * reminders, recordings, bookmarks, renting, media URLs, mirror tokens and reverse pairing. Every
 * member except getJsonStatus and getBingeWatchInfo is a suspend function returning a Result.
 * Several members take an optional coroutine dispatcher. Default arguments declared here apply to
 * every implementation, since Kotlin overrides inherit them and cannot restate them.
 */
package app.tvapi

import app.norvator.tv.norvator.ds.models.favourite.FavouriteUpdate
import app.norvator.tv.norvator.model.cast.MirrorTokenRequest
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackReport
import app.norvator.tv.norvator.model.entitlements.UserEntitlements
import app.norvator.tv.norvator.model.login.ReversePairingConfirmParams
import app.norvator.tv.norvator.model.login.ReversePairingConfirmResponse
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.recording.RecordingUpdateRequest
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.LibraryCollection
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.RentParameters
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.ShortRecording
import app.norvator.tv.norvator.model.tvapi.ShortReminder
import app.norvator.tv.norvator.model.tvapi.TimeRange
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.response.EpgScheduleResponse
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.norvator.tv.norvator.model.tvapi.response.PingResponse
import app.norvator.tv.norvator.model.tvapi.response.ProductDetails
import app.norvator.tv.norvator.model.tvapi.response.RentResponse
import kotlinx.coroutines.CoroutineDispatcher as Dispatcher
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

interface TvApi {

    /**
     * Returns an org.json JSONObject directly rather than a Result, unlike the Gson JsonObject
     * used by TranslationApi.
     */
    suspend fun getJsonStatus(): JSONObject

    suspend fun getMirrorToken(mirrorTokenRequest: MirrorTokenRequest): Result<String>

    suspend fun confirmReversePairing(params: ReversePairingConfirmParams): Result<ReversePairingConfirmResponse>

    /**
     * Channel ids arrive as one String, and a null timeRange leaves the time window to the
     * implementation.
     */
    suspend fun getEpgSchedule(
        ids: String,
        timeRange: TimeRange?
    ): Result<EpgScheduleResponse>

    suspend fun getLibraryRows(libraryName: String): Result<List<CollectionRow>>

    suspend fun getLibraryCollectionRows(libraryCollection: LibraryCollection): Result<LibraryCollectionRows>

    suspend fun getUserEntitlements(): Result<UserEntitlements>

    suspend fun getDiscoveryRows(name: String): Result<List<DiscoveryRow>>

    /**
     * limit has no default and must always be passed, even as null, while assetId may be left out.
     */
    suspend fun collectionRows(
        name: String,
        group: String,
        sort: String,
        limit: Int?,
        assetId: String? = null,
    ): Result<List<CollectionRow>>

    /**
     * Passing no dispatcher leaves the choice of coroutine context to the implementation.
     */
    suspend fun detailsCollectionRows(
        collectionName: String,
        assetId: String,
        dispatcher: Dispatcher? = null
    ): Result<List<CollectionRow>>

    suspend fun getFavouriteIds(): Result<List<String>>

    /**
     * This is not a suspend function: it returns a Flow at once, and BingeWatchInfo values only
     * reach callers that collect it.
     */
    fun getBingeWatchInfo(assetId: String, playlist: String): Flow<BingeWatchInfo>

    suspend fun getAssetOwners(): Result<List<AssetOwner>>

    suspend fun getReminders3(): Result<List<ShortReminder>>

    suspend fun getReminder(assetId: String): Result<ShortReminder>

    suspend fun getRecording(id: String, isSeries: Boolean): Result<ShortRecording>

    suspend fun getBookmarks(): Result<List<ShortBookmark>>

    /**
     * This overload builds a NextAssetsModel from a raw query string with an optional sort, while
     * the CollectionRow overload further down takes a row instead.
     */
    suspend fun collectionAssets(query: String, sort: String? = null, from: String? = null, limit: Int? = null): Result<NextAssetsModel>

    /**
     * Has the same return type as singleAsset, but here the dispatcher is mandatory.
     */
    suspend fun getAsset(id: String, dispatcher: Dispatcher): Result<ShortAsset>

    suspend fun ping(): Result<PingResponse>

    suspend fun getBouquetChannels(): Result<List<BouquetChannelModel>>

    suspend fun getNpvrRecordings(): Result<NpvrRecordings>

    suspend fun getProductDetails(): Result<List<ProductDetails>>

    suspend fun singleAsset(id: String, dispatcher: Dispatcher? = null): Result<ShortAsset>

    suspend fun collectionAssets(collectionRow: CollectionRow, from: String? = null, limit: Int? = null): Result<NextAssetsModel>

    suspend fun getMediaUrl(assetId: String, mediaParameters: MediaParametersRequest): Result<MediaUrl>

    /**
     * This call and the delete, add and remove calls below return Result<Any>, so callers can
     * check the outcome but get no typed body.
     */
    suspend fun updateFavourite(body: FavouriteUpdate): Result<Any>

    suspend fun updateRecording(recRequest: RecordingUpdateRequest): Result<Any>

    suspend fun reportDownloadPlayback(report: DownloadPlaybackReport): Result<Any>

    /**
     * limit is required here, while from may be null.
     */
    suspend fun searchAssetsFrom(query: String, from: String?, limit: Int): Result<NextAssetsModel>

    suspend fun rentMovie(movieId: String, dealName: String, rentParams: RentParameters): Result<RentResponse>

    suspend fun searchCollectionRows(query: String, category: String?, assetId: String?): Result<List<CollectionRow>>

    suspend fun deleteSeries(seriesId: String): Result<Any>

    /**
     * Takes a list of ids, so several reminders can be handled in one call.
     */
    suspend fun deleteReminders(ids: List<String>): Result<Any>

    suspend fun deleteRecordings(ids: List<String>): Result<Any>

    suspend fun removeBookmarks(ids: List<String>): Result<Any>

    suspend fun addBookmarks(ids: List<String>): Result<Any>
}
