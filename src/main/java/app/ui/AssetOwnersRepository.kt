/*
 * Fetches asset owners from the TV API once and keeps them in memory.
 */
package app.ui

import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.getData
import app.tvapi.TvApi

class AssetOwnersRepository(
    private val tvapiTransaction: TvApi
) {

    private var owners: List<AssetOwner>? = null

    /**
     * Null results are not cached, so later calls retry the API.
     */
    suspend fun fetchOwners(): List<AssetOwner>? = owners ?: tvapiTransaction.getAssetOwners().getData()?.also { owners = it }

}
