package app.norvator.tv.norvator.model.bookmarks

import com.google.gson.annotations.SerializedName

/** Removes bookmarks: the first list deletes recordings, the second removes bookmarks. */
data class BookmarksUpdateRequest(
    @SerializedName("recordings") val recordings: List<String>,
    @SerializedName("bookmarks") val bookmarks: List<String>
)
