/*
 * Converts discovery row responses into DiscoveryRow models, dropping rows without a type and
 * putting defaults in place of missing optional fields. Type, image type, click action, style and
 * render type are each parsed by their own helper, and style is given the row type chosen here.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.ClickAction
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.DiscoveryRowType
import app.norvator.tv.norvator.model.tvapi.Style
import app.norvator.tv.norvator.model.tvapi.response.DiscoveryRowResponse

object DiscoveryMapper : Mapper<List<DiscoveryRowResponse>, List<DiscoveryRow>> {

    override fun map(source: List<DiscoveryRowResponse>): List<DiscoveryRow> {
        // After this filter the type is non-null, so the MIXED fallback below can only come from
        // DiscoveryRowType.fromString yielding null.
        return source.filterNot {
            it.type == null
        }.map { response ->
            val discoveryRowType = response.type?.run { DiscoveryRowType.fromString(this) }
                ?: DiscoveryRowType.MIXED
            // showTitle inverts hideTitle, so an absent flag means the title is shown. refresh
            // defaults to -1, and both asset title flags default to false.
            DiscoveryRow(
                title = response.title,
                type = discoveryRowType,
                imageType = response.imageType?.let { AdapterImageType.fromString(it) }
                    ?: AdapterImageType.UNDEFINED,
                query = response.query,
                clickAction = ClickAction.parse(response.clickAction),
                showTitle = !(response.hideTitle ?: false),
                style = Style.parse(response, discoveryRowType),
                refresh = response.refresh ?: -1,
                hideAssetTitle = response.hideAssetTitle ?: false,
                hideAssetSubtitle = response.hideAssetSubtitle ?: false,
                renderType = RenderTypeMapper.map(response.renderType),
                discoveryRowMore = response.discoveryRowMore,
                label = response.label,
                labelParams = response.labelParams,
            )
        }
    }
}
