/*
 * Declares the suspend operations for stop markers on assets: set, read and update one marker, and
 * list all of the user's markers. Each answers with a Result wrapper.
 */
package app.tvapi

import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.tvapi.response.UserStopMarkers

interface StopMarkerApi {
    suspend fun setStopMarker(
        assetId: String,
        stopMaker: ShortStopMarker
    ): Result<ShortStopMarker>

    suspend fun getUserStopMarkers(): Result<UserStopMarkers>

    suspend fun getStopMarker(assetId: String): Result<ShortStopMarker>

    suspend fun updateStopMarker(
        assetId: String,
        stopMaker: ShortStopMarker
    ): Result<ShortStopMarker>
}
