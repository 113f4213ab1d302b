package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An asset that opens a screen (component) instead of playing: the component, its source and its
 * parameters.
 */
data class ShortNav(
    override val id: String,
    override val title: String,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    val component: String?,
    val source: String?,
    override val label: String?,
    /** The title of the component to open. */
    val componentTitle: String?,
    val params: Params?,
    val internalTitle: String?,
    val pinProtected: Boolean?,
) : ShortAsset(
    id, AssetType.NAV, title, label, null, images, overlays, null, null, null, null, false, null
) {
    /**
     * The parameters of the component to open.
     */
    data class Params(
        @SerializedName("name") val name: String?,
        @SerializedName("group") val group: String?,
        @SerializedName("sort") val sort: String?,
        @SerializedName("query") val query: String?,
        @SerializedName("initialGroup") val initialGroup: String?,
        @SerializedName("assetId") val assetId: String?,
        @SerializedName("root") val root: String?,
    ) : Serializable
}
