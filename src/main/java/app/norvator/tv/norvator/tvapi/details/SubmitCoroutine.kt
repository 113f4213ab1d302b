/*
 * Hands the query to the view model's submitQuery without suspending.
 */
package app.norvator.tv.norvator.tvapi.details

fun SubmitCoroutine(activity: TvApiDetailsActivity, query: String) {
    activity.viewModel.submitQuery(query)
}
