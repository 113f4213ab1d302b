/*
 * Abstraction for fetching an asset's media URL as a Result.
 */
package download

import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.Result

interface MediaUrlRepository {
    suspend fun fetchMediaUrl(assetId: String): Result<MediaUrl>
}
