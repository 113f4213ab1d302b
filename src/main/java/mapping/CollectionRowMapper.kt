/*
 * Converts collection-row responses into CollectionRow models, recursing into child rows with the
 * same translator. Nested library collections, query params and assets go to their own mappers,
 * and missing optional fields stay null, except that query falls back to an empty string and age
 * to 0.
 */
package mapping

import app.di3.TranslationService
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.mapper.QueryParamsMapper
import app.norvator.tv.norvator.model.tvapi.response.CollectionRowResponse

object CollectionRowMapper {
    /**
     * Maps each response in order, so an empty source gives an empty list.
     */
    fun toCollectionRows(source: List<CollectionRowResponse>, translator: TranslationService): List<CollectionRow> =
            source.map { toCollectionRow(it, translator) }.toMutableList()

    private fun toCollectionRow(response: CollectionRowResponse, translator: TranslationService): CollectionRow {
        // A missing label is translated as an empty key with no arguments, and the trailing lambda
        // supplies an empty string as the fallback. Child rows recurse until a row's children is
        // null.
        return CollectionRow(
                key = response.key,
                title = response.title,
                owner = response.owner,
                label = translator.translateOrElse(response.label.orEmpty(), emptyArray()) { "" },
                query = response.query ?: "",
                queryParams = response.queryParamsResponse?.let { QueryParamsMapper.map(it) },
                imageType = response.imageType?.let { AdapterImageType.fromString(it) },
                collection = response.collection?.let { LibraryCollectionMapper.map(it) },
                children = response.children?.map { toCollectionRow(it, translator) },
                labelParams = response.labelParams,
                age = response.access?.age ?: 0,
                assets = response.assets?.map { AssetsMapper.mapShortAsset(it) }
        )
    }
}
