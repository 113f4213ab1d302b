@file:JvmName("AssetLiveStream")

package app.norvator.tv.norvator.model.tvapi

/** True while a broadcast is on air, see [isLiveStream]. */
val ShortAsset.isLiveStream: Boolean
    get() = isLiveStream()
