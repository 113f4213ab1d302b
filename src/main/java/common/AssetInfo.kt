package common

import app.norvator.tv.norvator.model.tvapi.LabeledAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.StaticLabelAsset

/** The asset's type name, as the binge-watch request names the content. */
fun ShortAsset.contentType(): String = type.name

/** The label shown on the asset, else the label it came with. */
fun ShortAsset.getInfoLabels(): String? = (this as? LabeledAsset)?.assetLabel?.label ?: label

/** Whether the broadcast is flagged live by the TV API. */
fun ShortAsset.isLiveEvent(): Boolean = (this as? StaticLabelAsset)?.isLive == true
