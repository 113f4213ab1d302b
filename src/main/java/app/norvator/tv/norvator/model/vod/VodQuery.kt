package app.norvator.tv.norvator.model.vod

import java.io.Serializable

/** A field search started from a details label (genre, credit, ...); put into an Intent. */
data class VodQuery(
    val label: String,
    val query: String,
    val assetId: String?
) : Serializable
