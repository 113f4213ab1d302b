package app.norvator.tv.norvator.ds.models.favourite

import com.google.gson.annotations.SerializedName

/** Adds assets to and removes assets from the user's favourites; a null list is left out. */
data class FavouriteUpdate(
    @SerializedName("assetsToAdd") val assetsToAdd: List<String>? = null,
    @SerializedName("assetsToRemove") val assetsToRemove: List<String>? = null
)
