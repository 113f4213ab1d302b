/*
 * Implements StopMarkerApi over webRequest.tvApiStopMarkersRestApi and runs every call inside
 * safeApiCall, so each returns a Result. The read calls only fetch. setStopMarker and
 * updateStopMarker also emit Unit on markersEvent after the REST call returns, so listeners learn
 * that markers changed. featureLevel only decides how updateStopMarker shapes its request.
 */
package app.tvapi

import app.base2.NetworkResultMapper.safeApiCall
import app.di.prefs.RestApiFactory
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerUpdate
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerWithId
import app.norvator.tv.norvator.model.tvapi.response.UserStopMarkers
import kotlinx.coroutines.flow.MutableSharedFlow

class StopMarkerRepository(
    private val webRequest: RestApiFactory,
    private val featureLevel: Int,
    private val markersEvent: MutableSharedFlow<Unit>
) : StopMarkerApi {

    override suspend fun setStopMarker(
        assetId: String,
        stopMaker: ShortStopMarker
    ): Result<ShortStopMarker> = safeApiCall {
        val response = webRequest.tvApiStopMarkersRestApi.updateStopMarker(assetId, stopMaker)
        // setStopMarker always calls the REST updateStopMarker endpoint, whatever featureLevel is.
        // If that call throws, the emit is skipped, and emit may suspend depending on the shared
        // flow's buffer.
        markersEvent.emit(Unit)
        response
    }

    override suspend fun getUserStopMarkers(): Result<UserStopMarkers> = safeApiCall {
        webRequest.tvApiStopMarkersRestApi.getUserStopMarkers()
    }

    override suspend fun getStopMarker(assetId: String): Result<ShortStopMarker> = safeApiCall {
        webRequest.tvApiStopMarkersRestApi.getStopMarker(assetId)
    }

    override suspend fun updateStopMarker(
        assetId: String,
        stopMaker: ShortStopMarker
    ): Result<ShortStopMarker> = safeApiCall {
        // From feature level 1 on, the marker is sent wrapped in a StopMarkerUpdate.
        val response =
            if (featureLevel < 1) {
                webRequest.tvApiStopMarkersRestApi.updateStopMarker(assetId, stopMaker)
            } else {
                val stopMarkerUpdate = StopMarkerUpdate(
                    update = StopMarkerWithId(assetId, stopMaker)
                )
                // For example, featureLevel 0 or a negative value takes the branch above, while 1
                // or higher sends a StopMarkerUpdate and returns only its created field.
                webRequest.tvApiStopMarkersRestApi.saveStopMarkers(
                    stopMarkerUpdate
                ).created
            }
        markersEvent.emit(Unit)
        response
    }
}
