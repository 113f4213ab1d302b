package streams

import app.cast.ui.StreamTypeResolver
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.StreamType

/** A live event streams as live TV; any other asset by its own type. */
fun resolveStreamType(asset: ShortAsset, isLiveEvent: Boolean): StreamType? =
    if (isLiveEvent) StreamType.LIVE_TV else StreamTypeResolver.resolve(asset, false)
