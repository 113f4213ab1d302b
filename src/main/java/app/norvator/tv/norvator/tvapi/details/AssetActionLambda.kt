/*
 * A no-argument callback that makes the activity's view model perform this asset's action, tagged
 * with the current screen name.
 */
package app.norvator.tv.norvator.tvapi.details

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.util.getScreenName

class AssetActionLambda(private val activity: TvApiDetailsActivity, private val asset: ShortAsset): () -> Unit {
    override fun invoke() {
        activity.viewModel.performAssetAction(asset, activity.getScreenName())
    }
}
