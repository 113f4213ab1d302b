package app.norvator.tv.norvator.model

import com.google.gson.annotations.SerializedName

/** The ids of the user's favourite assets. */
data class Favourites(
    @SerializedName("favourites") val favourites: List<String>
)
