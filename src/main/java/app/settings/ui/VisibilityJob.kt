/*
 * Shows the view only for non-null URLs; clicking opens the latest one.
 */
package app.settings.ui

import android.view.View
import kotlinx.coroutines.flow.Flow

suspend fun VisibilityJob(
    url: Flow<String?>,
    view: View,
    onClick: (String) -> Unit,
) = url.collect(VisibilityCollector(view, onClick))
