package labels

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.tvapi.LabeledAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/** The labels computed for the asset (asset and TV guide label); empty when it has none. */
fun ShortAsset.assetLabels(): List<AssetLabel> =
    (this as? LabeledAsset)?.let { listOfNotNull(it.assetLabel, it.tvGuideAssetLabel) }.orEmpty()
