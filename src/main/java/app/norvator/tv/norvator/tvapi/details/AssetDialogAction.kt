package app.norvator.tv.norvator.tvapi.details

import app.norvator.tv.norvator.model.tvapi.ShortAsset

/** The reminder button of a programme: sets or clears its reminder. */
class AssetDialogAction(private val activity: TvApiDetailsActivity, private val asset: ShortAsset) : () -> Unit {
    override fun invoke() {
        activity.viewModel.toggleReminder(asset)
    }
}
