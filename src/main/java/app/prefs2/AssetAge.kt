package app.prefs2

import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortCatchup
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod

/** The minimum age of an asset: its own rating, 0 for assets that carry none. */
fun ShortAsset.getAge2(): Int = when (this) {
    is PastAsset -> age
    is ShortVod -> age
    is ShortCatchup -> age
    is ShortSeriesVod -> age
    is ShortSeriesPvr -> age
    else -> 0
}
