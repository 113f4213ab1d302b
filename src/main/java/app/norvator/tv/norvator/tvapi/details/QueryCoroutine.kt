/*
 * Suspends while the activity's view model queries an asset by this string.
 */
package app.norvator.tv.norvator.tvapi.details

suspend fun QueryCoroutine(activity: TvApiDetailsActivity, query: String) {
    activity.viewModel.queryAsset(query)
}
