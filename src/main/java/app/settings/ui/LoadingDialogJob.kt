/*
 * Feeds loading flags to the fragment's progress dialog until collection ends.
 */
package app.settings.ui

import kotlinx.coroutines.flow.Flow

suspend fun LoadingDialogJob(
    showLoading: Flow<Boolean>,
    fragment: TvApiSettingsFragment,
) = showLoading.collect(LoadingDialogCollector(fragment))
