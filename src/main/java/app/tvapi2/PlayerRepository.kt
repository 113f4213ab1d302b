/*
 * Wraps PlayerApi calls for the player: each public method runs one request inside
 * NetworkResultMapper.safeApiCall, usually turns the raw response into a model through a mapper
 * object, and returns a Result. Only fetchNextAssets reads shared state, taking the assets query
 * from UserPreferences at call time.
 */
package app.tvapi2

import app.base2.NetworkResultMapper
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.player.Blackout
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.mapper.BingeWatchInfoMapper
import app.norvator.tv.norvator.model.tvapi.mapper.BlackoutsMapper
import app.norvator.tv.norvator.model.tvapi.mapper.EpgScheduleResponseMapper
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.toDeletableType
import app.ui.MutexedCall

class PlayerRepository(
    private val playerApi: PlayerApi,

    private val sharedPrefs: UserPreferences,
) {

    private val favouritesGetter = MutexedCall(playerApi::getFavourites)


    suspend fun fetchMediaUrl(
        assetId: String,
        request: MediaParametersRequest
    ): Result<MediaUrl> {
        // The MediaUrl from the play endpoint is returned as is, with no mapper.
        return NetworkResultMapper.safeApiCall {
            playerApi.playAsset(
                assetId,
                request,
            )
        }
    }

    /**
     * The mapping runs inside the lambda passed to safeApiCall, together with the request.
     */
    suspend fun fetchBlackouts(
        assetId: String
    ): Result<Blackout> {
        return NetworkResultMapper.safeApiCall {
            BlackoutsMapper.map(
                playerApi.getBlackouts(
                    assetId
                )
            )
        }
    }

    suspend fun fetchEpgSchedule(channelId: String): Result<List<ShortEpg>> {
        // channelId goes both to the channels query and to the mapper.
        return NetworkResultMapper.safeApiCall { EpgScheduleResponseMapper.map(channelId, playerApi.getNowSchedule(channelId)) }
    }

    /**
     * The asset fetched by id is reduced to a ShortAsset by AssetsMapper.mapShortAsset.
     */
    suspend fun fetchShortAsset(assetId: String): Result<ShortAsset> {
        return NetworkResultMapper.safeApiCall { AssetsMapper.mapShortAsset(playerApi.getShortAsset(assetId)) }
    }

    /**
     * playlist is sent as a query parameter next to the asset id in the path.
     */
    suspend fun fetchBingeWatchInfo(assetId: String, playlist: String): Result<BingeWatchInfo> {
        return NetworkResultMapper.safeApiCall {
            BingeWatchInfoMapper.map(
                playerApi.getNextAssets(
                    assetId,
                    playlist,
                )
            )
        }
    }


    suspend fun fetchNextAssets(assetId: String): Result<NextAssetsModel> {
        return NetworkResultMapper.safeApiCall {
            // Lists assets relative to assetId using the stored assets query, then builds a
            // NextAssetsModel; a null seriesGrouped becomes false, and a null deletable leaves
            // deletableType null.
            playerApi.listAssets(
                query = sharedPrefs.assetsQuery,
                asset = assetId,
            ).let { assetListResponse ->

                NextAssetsModel(
                    nextAsset = assetListResponse.nextAsset,
                    assets = AssetsMapper.map(assetListResponse),
                    seriesGrouped = assetListResponse.seriesGrouped ?: false,
                    playlist = assetListResponse.playlist,
                    deletableType = assetListResponse.deletable?.toDeletableType(),
                )
            }
        }
    }

}
