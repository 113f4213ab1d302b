/*
 * Holds favourite movies and series as two Vod lists parsed from the keys "v" and "s".
 */
package app.norvator.tv.norvator.model.vod

import com.google.gson.annotations.SerializedName

class FavVodContainer {
    @SerializedName("v")
    val movies: List<Vod> = mutableListOf()
    @SerializedName("s")
    val series: List<Vod> = mutableListOf()
}
