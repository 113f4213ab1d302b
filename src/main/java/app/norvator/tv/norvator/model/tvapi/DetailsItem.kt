package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.vod.ButtonModel
import app.norvator.tv.norvator.model.vod.RentModel
import java.io.Serializable

/**
 * The state of the top of a details page: the asset and what the user did with it.
 */
data class DetailsItem(
    val shortAsset: ShortAsset,
    val shouldShowExpandIcon: Boolean,
    val hasReminder: Boolean,
    val isRecordable: Boolean,
    val isSingleRecorded: Boolean,
    val isSeriesRecorded: Boolean,
    val hasBookmark: Boolean,
    val rentModel: RentModel?,
    val buttonModel: ButtonModel?,
    val stopMarker: ShortStopMarker?,
    val episode: ShortAsset?,
    val seasonNumbers: List<Int>,
    val recordingLabel: String,
    val posterUrl: String?,
    val removeRecordingLabel: String,
    val isAnyEpisodeRecorded: Boolean,
    val downloadState: Int?,
    val progressOfDownload: Int?,
    /** The download button shows (the title can be downloaded: DetailsAdapter's canDownload). */
    val isDownloadAvailable: Boolean,
    val channel: ShortChannel?,
    val shouldShowDownloadActionView: Boolean,
    val downloadLabel: String,
    val modalCastData: ModalCastData?,
    /** Episode tiles of a row that asks for it show a shortened description. */
    val withShortDescription: Boolean = false,
) : Serializable

/**
 * The cast and crew of an asset for the cast dialog.
 */
data class ModalCastData(
    val title: String,
    val credits: List<CreditData>,
    val isAdultContentBlocked: Boolean,
    val onDemandComponentID: String,
) : Serializable

/**
 * The credits of one role: its label and the names, the asset they belong to, and whether a name
 * opens a search.
 */
data class CreditData(
    val label: String,
    val items: List<String>,
    val assetId: String,
    val isClickable: Boolean,
) : Serializable {
    /** From one entry of the asset's credits grouped by role. */
    constructor(role: Map.Entry<String, List<AssetCredit>>, assetId: String, isClickable: Boolean) :
        this(role.key, role.value.map { it.name }, assetId, isClickable)
}
