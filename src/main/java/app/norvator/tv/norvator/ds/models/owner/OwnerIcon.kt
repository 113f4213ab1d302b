package app.norvator.tv.norvator.ds.models.owner

import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality

/** The URL of the owner's icon, null when it has none. */
fun AssetOwner.getIcon(): String? = images.getImageAndPickQuality(AssetImageType.ICON)?.url
