package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A row of a collection (library) page: a query for its assets, or child rows.
 */
data class CollectionRow(
    val key: String?,
    val title: String?,
    val owner: String?,
    val label: String,
    val query: String?,
    val queryParams: QueryParams?,
    val imageType: AdapterImageType?,
    val collection: LibraryCollection?,
    val children: List<CollectionRow>?,
    val labelParams: List<String>?,
    val age: Int,
    val assets: List<ShortAsset>?,
) : Serializable

/**
 * A library collection: its name, how its rows look, and the sortings and groupings it offers.
 */
data class LibraryCollection(
    val name: String?,
    val imageType: AdapterImageType,
    val params: QueryParams?,
    val sorting: List<Sorting>?,
    val grouping: List<Grouping>?,
) : Serializable

/**
 * The rows of a library collection and the image shape of the first row.
 */
data class LibraryCollectionRows(
    val collections: MutableList<CollectionRow>,
    val imageType: AdapterImageType,
)

/**
 * The sort, limit and grouping of a collection query.
 */
data class QueryParams(
    @SerializedName("sort") val sort: String?,
    @SerializedName("limit") val limit: Int?,
    @SerializedName("group") val group: String?,
) : Serializable

/** A grouping a collection offers. */
data class Grouping(val label: String?, val value: String) : Serializable

/** A sorting a collection offers. */
data class Sorting(val label: String?, val value: String) : Serializable
