/*
 * Converts a library collection response into a LibraryCollection, mapping each sorting and
 * grouping entry one to one into label and value pairs. Query params go through QueryParamsMapper,
 * and missing params, sorting or grouping stay null rather than becoming empty lists.
 */
package mapping

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.Grouping
import app.norvator.tv.norvator.model.tvapi.LibraryCollection
import app.norvator.tv.norvator.model.tvapi.Sorting
import app.norvator.tv.norvator.model.tvapi.mapper.Mapper
import app.norvator.tv.norvator.model.tvapi.mapper.QueryParamsMapper
import app.norvator.tv.norvator.model.tvapi.response.GroupingResponse
import app.norvator.tv.norvator.model.tvapi.response.LibraryCollectionResponse
import app.norvator.tv.norvator.model.tvapi.response.SortingResponse

object LibraryCollectionMapper : Mapper<LibraryCollectionResponse, LibraryCollection> {

    override fun map(source: LibraryCollectionResponse): LibraryCollection {
        // PORTRAIT is used when imageType is absent or its parsed value is null.
        return LibraryCollection(
                name = source.name,
                imageType = source.imageType?.let { AdapterImageType.fromString(it) } ?: AdapterImageType.PORTRAIT,
                params = source.params?.let { QueryParamsMapper.map(it) },
                sorting = source.sorting?.let { list -> list.map { mapSorting(it) } },
                grouping = source.grouping?.let { list -> list.map { mapGrouping(it) } }
        )
    }

    /**
     * Copies label and value unchanged; mapSorting below does the same for sorting entries.
     */
    private fun mapGrouping(groupingResponse: GroupingResponse) =
            Grouping(label = groupingResponse.label, value = groupingResponse.value)


    private fun mapSorting(sortingResponse: SortingResponse) =
            Sorting(label = sortingResponse.label, value = sortingResponse.value)
}
