/*
 * Pairs one deal with a mutable flag that says whether its row shows as checked.
 */
package app.rent.dialog

import app.norvator.tv.norvator.model.tvapi.AssetDeal

data class DealModel(
    val deal: AssetDeal,
    var isChecked: Boolean
)
