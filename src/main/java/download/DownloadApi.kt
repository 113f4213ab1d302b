/*
 * Retrofit endpoint that posts media parameters to assets/{id}/download, with the asset id filling
 * the path segment, and returns the media URL.
 */
package download

import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface DownloadApi {
    @POST("assets/{id}/download")
    suspend fun requestDownload(@Path("id") id: String, @Body body: MediaParametersRequest): MediaUrl
}
