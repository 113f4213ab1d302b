/*
 * Requests a media URL for one asset by posting freshly built media parameters to the download
 * API, with the result wrapped in a Result.
 */
package download

import app.download2.DownloadNotifier
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.Result
import transactions.DownloadTransactions

class DefaultMediaUrlRepository(
    private val downloadApi: DownloadApi,
    private val mediaParametersFactory: MediaParametersFactory,
    private val provider: DownloadNotifier
) : MediaUrlRepository {
    override suspend fun fetchMediaUrl(assetId: String): Result<MediaUrl> {
        return DownloadTransactions.safeApiCall(provider) {
            // Parameters are built again inside the wrapped block on every fetch.
            downloadApi.requestDownload(assetId, mediaParametersFactory.createParameters())
        }
    }
}
