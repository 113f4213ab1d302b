/*
 * Turns each overlay response into an AssetOverlay, keeping list order and size, with its x and y
 * strings parsed into horizontal and vertical positions and its url copied across.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetOverlay
import app.norvator.tv.norvator.model.tvapi.AssetOverlayHorizontalPosition
import app.norvator.tv.norvator.model.tvapi.AssetOverlayVerticalPosition
import app.norvator.tv.norvator.model.tvapi.response.AssetOverlayResponse

object AssetOverlayMapper : Mapper<List<AssetOverlayResponse>, List<AssetOverlay>> {

    override fun map(source: List<AssetOverlayResponse>): List<AssetOverlay> {
        // An empty source list gives an empty result.
        return source.map {
            AssetOverlay(
                horizontalPosition = AssetOverlayHorizontalPosition.fromString(it.x),
                verticalPosition = AssetOverlayVerticalPosition.fromString(it.y),
                url = it.url,
            )
        }
    }
}
