/*
 * Implements TvApi by forwarding each operation to the REST endpoints exposed by
 * webRequest.tvApiRestApi and turning the responses into app models through the mapper objects.
 * Most methods run their request inside safeApiCall, so callers receive a Result rather than a raw
 * response. getBingeWatchInfo returns a Flow and getJsonStatus returns a JSONObject, and neither
 * goes through safeApiCall. Methods that return collection rows pass the translator to
 * CollectionRowMapper. Bookmark and recording deletions share one bookmarks update call. The class
 * keeps no mutable state of its own, so its methods can be called in any order.
 */
package app.tvapi

import app.base2.NetworkResultMapper.safeApiCall
import app.di.prefs.RestApiFactory
import app.di3.TranslationService
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.ds.models.favourite.FavouriteUpdate
import app.norvator.tv.norvator.model.bookmarks.BookmarksUpdateRequest
import app.norvator.tv.norvator.model.cast.MirrorTokenRequest
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.channel.toModel
import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackReport
import app.norvator.tv.norvator.model.entitlements.UserEntitlements
import app.norvator.tv.norvator.model.login.ReversePairingConfirmParams
import app.norvator.tv.norvator.model.login.ReversePairingConfirmResponse
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.recording.RecordingUpdateRequest
import app.norvator.tv.norvator.model.reminder.ReminderUpdateRequest
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.ErrorResult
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
import app.norvator.tv.norvator.model.tvapi.toDeletableType
import app.norvator.tv.norvator.model.tvapi.mapper.AssetOwnerMapper
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.mapper.BingeWatchInfoMapper
import app.norvator.tv.norvator.model.tvapi.mapper.BookmarkMapper
import app.norvator.tv.norvator.model.tvapi.mapper.DiscoveryMapper
import app.norvator.tv.norvator.model.tvapi.mapper.getNpvrRecordings
import app.norvator.tv.norvator.model.tvapi.mapper.getShortRecording
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.response.EpgScheduleResponse
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.norvator.tv.norvator.model.tvapi.response.PingResponse
import app.norvator.tv.norvator.model.tvapi.response.ProductDetails
import app.norvator.tv.norvator.model.tvapi.response.RentResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import mapping.CollectionRowMapper
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import app.auth.xml.toJsonObjectFromString

/**
 * Every request goes through webRequest.tvApiRestApi. The translator is used only when
 * CollectionRowMapper builds rows.
 */
class TvRepositoryImpl constructor(
    private val webRequest: RestApiFactory,
    private val sharedPreferencesHelper: UserPreferences,
    private val translator: TranslationService
) : TvApi {

    /**
     * Turns each null text argument into an empty string before the request, so a missing group,
     * sort or assetId is sent as "" rather than omitted. limit is passed on unchanged, null
     * included. Any failure propagates to the caller, which is why public callers wrap this in
     * safeApiCall.
     */
    private suspend fun loadCollections(name: String, group: String?, sort: String?, limit: Int?, assetId: String? = null): List<CollectionRow> {
        return webRequest.tvApiRestApi.collections(name, assetId.orEmpty(), sort.orEmpty(), group.orEmpty(), limit).let {
            CollectionRowMapper.toCollectionRows(it.collections, translator)
        }
    }

    /**
     * Unwrapped fetch, so errors propagate; getUserEntitlements adds the safeApiCall wrapper.
     */
    private suspend fun fetchEntitlements(): UserEntitlements {
        return webRequest.tvApiRestApi.getEntitlements()
    }


    /**
     * The shared write path for bookmark additions, bookmark removals and recording deletions;
     * callers differ only in which list of BookmarksUpdateRequest carries the ids.
     */
    private suspend fun postBookmarks(request: BookmarksUpdateRequest): Result<Any> = safeApiCall { webRequest.tvApiRestApi.updateBookmarks(request) }

    override suspend fun collectionRows(name: String, group: String, sort: String, limit: Int?, assetId: String?): Result<List<CollectionRow>> =
        safeApiCall {
            loadCollections(name, group, sort, limit, assetId)
        }

    override suspend fun detailsCollectionRows(collection: String, assetId: String, dispatcher: CoroutineDispatcher?): Result<List<CollectionRow>> =
        safeApiCall(dispatcher ?: Dispatchers.IO) {
            // Both text arguments after assetId are the literal "default", and no limit is given.
            webRequest.tvApiRestApi.collections(collection, assetId, "default", "default")
                .let { CollectionRowMapper.toCollectionRows(it.collections, translator) }
        }

    override suspend fun singleAsset(id: String, dispatcher: CoroutineDispatcher?): Result<ShortAsset> = safeApiCall(dispatcher ?: Dispatchers.IO) {
        webRequest.tvApiRestApi.getAsset(id).let { result -> AssetsMapper.mapShortAsset(result) }
    }

    /**
     * The ids go in the second list of the update request, and the first stays empty.
     */
    override suspend fun removeBookmarks(ids: List<String>): Result<Any> = postBookmarks(BookmarksUpdateRequest(emptyList(), ids))

    override suspend fun getBouquetChannels(): Result<List<BouquetChannelModel>> = safeApiCall { toModel(webRequest.tvApiRestApi.getBouquet().channels) }

    /**
     * Uses the bookmarks update call, with the ids in the first list, the reverse of
     * removeBookmarks.
     */
    override suspend fun deleteRecordings(ids: List<String>): Result<Any> = postBookmarks(BookmarksUpdateRequest(ids, emptyList()))

    override suspend fun deleteReminders(ids: List<String>): Result<Any> = safeApiCall { webRequest.tvApiRestApi.updateReminder(ReminderUpdateRequest(ids)) }

    override suspend fun collectionAssets(id: String, order: String?, page: String?, limit: Int?): Result<NextAssetsModel> = safeApiCall {
        webRequest.tvApiRestApi.assets(query = id, from = page, limit = limit, sort = order).let {
            // A null seriesGrouped becomes false, while a null deletable stays null instead of
            // being converted.
            NextAssetsModel(it.nextAsset, AssetsMapper.map(it), it.seriesGrouped ?: false, it.playlist, it.deletable?.toDeletableType())
        }
    }

    override suspend fun searchAssetsFrom(id: String, page: String?, limit: Int): Result<NextAssetsModel> = safeApiCall {
        // Same request and mapping as collectionAssets, except that no sort is sent.
        webRequest.tvApiRestApi.assets(query = id, from = page, limit = limit).let {
            NextAssetsModel(it.nextAsset, AssetsMapper.map(it), it.seriesGrouped ?: false, it.playlist, it.deletable?.toDeletableType())
        }
    }

    override suspend fun getLibraryCollectionRows(collection: LibraryCollection): Result<LibraryCollectionRows> = safeApiCall {
        // The collection's name defaults to ""; group, sort and limit come from params and may
        // each be null.
        loadCollections(name = collection.name.orEmpty(), group = collection.params?.group, sort = collection.params?.sort, limit = collection.params?.limit).let {
            // The image type is the first row's own type, else the first row's collection type,
            // else the library collection's type. For example, an empty row list always yields
            // collection.imageType. The rows are copied into a mutable list.
            LibraryCollectionRows(it.toMutableList(), it.firstOrNull()?.imageType ?: it.firstOrNull()?.collection?.imageType ?: collection.imageType)
        }
    }

    override suspend fun getFavouriteIds(): Result<List<String>> = safeApiCall { webRequest.tvApiRestApi.getFavourites().favourites }

    override suspend fun getNpvrRecordings(): Result<NpvrRecordings> = safeApiCall { webRequest.tvApiRestApi.getRecordings().let { getNpvrRecordings(it) } }

    override suspend fun ping(): Result<PingResponse> = safeApiCall { webRequest.tvApiRestApi.ping() }

    override suspend fun getRecording(channelId: String, eventId: Boolean): Result<ShortRecording> = safeApiCall {
        // channelId and the Boolean eventId are passed to recordAsset unchanged, and the response
        // is reduced to a ShortRecording.
        webRequest.tvApiRestApi.recordAsset(channelId, eventId).let {
            getShortRecording(it)
        }
    }

    /**
     * Cold flow: the request is made again on every collection and emits exactly one mapped value.
     * With no safeApiCall here, a failed request surfaces as an exception to the collector.
     */
    override fun getBingeWatchInfo(assetId: String, seriesId: String): Flow<BingeWatchInfo> = flow {
        webRequest.tvApiRestApi.getBingeWatchInfo(assetId, seriesId).let {
            emit(BingeWatchInfoMapper.map(it))
        }
    }

    override suspend fun updateRecording(recordingUpdateRequest: RecordingUpdateRequest): Result<Any> = safeApiCall {
        webRequest.tvApiRestApi.updateRecording(recordingUpdateRequest)
    }

    /**
     * The set-reminder response is returned as the ShortReminder itself, with no mapping step.
     */
    override suspend fun getReminder(id: String): Result<ShortReminder> = safeApiCall { webRequest.tvApiRestApi.setReminder(id) }

    override suspend fun rentMovie(id: String, offerId: String, rentParameters: RentParameters): Result<RentResponse> = safeApiCall {
        webRequest.tvApiRestApi.rentAsset(id, offerId, rentParameters)
    }

    override suspend fun updateFavourite(update: FavouriteUpdate): Result<Any> = safeApiCall {
        webRequest.tvApiRestApi.updateFavourites(update)
    }

    /**
     * Unlike singleAsset, the dispatcher is required and is passed to safeApiCall as given. The
     * asset comes from the next-episode endpoint.
     */
    override suspend fun getAsset(id: String, dispatcher: CoroutineDispatcher): Result<ShortAsset> = safeApiCall(dispatcher) {
        webRequest.tvApiRestApi.getNextEpisode(id).let { AssetsMapper.mapShortAsset(it) }
    }

    /**
     * The media URL comes from the requestTrailer endpoint with the given media parameters.
     */
    override suspend fun getMediaUrl(id: String, mediaRequest: MediaParametersRequest): Result<MediaUrl> = safeApiCall {
        webRequest.tvApiRestApi.requestTrailer(id, mediaRequest)
    }

    override suspend fun deleteSeries(sessionID: String): Result<Any> = safeApiCall {
        webRequest.tvApiRestApi.deleteScheduledSeries(sessionID)
    }

    override suspend fun collectionAssets(collectionRow: CollectionRow, from: String?, limit: Int?): Result<NextAssetsModel> {
        // A row without a query returns an ErrorResult at once, and no request is made.
        val collectionId = collectionRow.query ?: return ErrorResult(IllegalStateException())
        val order = collectionRow.queryParams?.sort
        // An explicit limit wins over the row's own limit. For example, limit null and
        // queryParams.limit 20 sends 20, while limit 10 sends 10 whatever the row says. The row's
        // sort is sent as the order.
        return collectionAssets(collectionId, order, from, limit ?: collectionRow.queryParams?.limit)
    }

    override suspend fun getDiscoveryRows(name: String): Result<List<DiscoveryRow>> = safeApiCall { webRequest.tvApiRestApi.getDiscoveryRow(name).let { DiscoveryMapper.map(it) } }

    override suspend fun getAssetOwners(): Result<List<AssetOwner>> = safeApiCall {
        AssetOwnerMapper.map(webRequest.tvApiRestApi.getOwners().owners)
    }

    override suspend fun searchCollectionRows(searchPhrase: String, sort: String?, order: String?): Result<List<CollectionRow>> = safeApiCall {
        // A null sort or order is sent as an empty string.
        webRequest.tvApiRestApi.search(searchPhrase, sort.orEmpty(), order.orEmpty()).collections.let { CollectionRowMapper.toCollectionRows(it, translator) }
    }

    override suspend fun getBookmarks(): Result<List<ShortBookmark>> = safeApiCall { BookmarkMapper.map(webRequest.tvApiRestApi.getBookmarks()) }

    override suspend fun reportDownloadPlayback(body: DownloadPlaybackReport): Result<Any> = safeApiCall { webRequest.tvApiRestApi.reportDownloadPlayback(body) }

    override suspend fun getUserEntitlements(): Result<UserEntitlements> = safeApiCall { fetchEntitlements() }

    override suspend fun getProductDetails(): Result<List<ProductDetails>> = safeApiCall { webRequest.tvApiRestApi.getProducts().products }

    override suspend fun getLibraryRows(title: String): Result<List<CollectionRow>> = safeApiCall {
        webRequest.tvApiRestApi.getLibrary(title).collections.let { CollectionRowMapper.toCollectionRows(it, translator) }
    }

    /**
     * Not wrapped in safeApiCall, so request or parsing failures reach the caller as exceptions.
     * The profile response is turned into a string and then parsed into a JSONObject.
     */
    override suspend fun getJsonStatus(): JSONObject {
        return webRequest.tvApiRestApi.getProfile().toString().toJsonObjectFromString()
    }

    override suspend fun getReminders3(): Result<List<ShortReminder>> = safeApiCall { webRequest.tvApiRestApi.getReminders().reminders }
    /**
     * Only the token field of the response is returned.
     */
    override suspend fun getMirrorToken(request: MirrorTokenRequest): Result<String> = safeApiCall { webRequest.tvApiRestApi.createMirrorToken(request).token }
    override suspend fun confirmReversePairing(request: ReversePairingConfirmParams): Result<ReversePairingConfirmResponse> = safeApiCall { webRequest.tvApiRestApi.confirmReversePairing(request) }
    override suspend fun getEpgSchedule(
        ids: String,
        timeRange: TimeRange?
    ): Result<EpgScheduleResponse> = safeApiCall {
        // A null timeRange asks for the current schedule of the given ids. Otherwise the range's
        // from and to bound the schedule request.
        if(timeRange == null) webRequest.tvApiRestApi.getNowSchedule(ids)
        else webRequest.tvApiRestApi.getSchedule(ids, timeRange.from, timeRange.to)
    }

    /** The ids go in the added list of BookmarksUpdateRequest; the other two stay empty. */
    override suspend fun addBookmarks(ids: List<String>): Result<Any> = postBookmarks(BookmarksUpdateRequest(emptyList(), emptyList(), ids))
}
