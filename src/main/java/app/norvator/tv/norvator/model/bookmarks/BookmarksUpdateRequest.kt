package app.norvator.tv.norvator.model.bookmarks

import com.google.gson.annotations.SerializedName

/** Updates bookmarks: the first list deletes recordings, the second removes bookmarks, the third adds bookmarks. */
data class BookmarksUpdateRequest(
    @SerializedName("recordings") val recordings: List<String>,
    @SerializedName("bookmarks") val bookmarks: List<String>,
    @SerializedName("add") val add: List<String> = emptyList()
)
