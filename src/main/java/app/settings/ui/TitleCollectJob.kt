/*
 * Suspends collecting the flow into a TitleCollector that updates the given TextView.
 */
package app.settings.ui

import android.widget.TextView
import kotlinx.coroutines.flow.Flow

suspend fun TvApiSettingsFragment.collectTitleFlow(flow: Flow<String>, view: TextView) =
    flow.collect(TitleCollector(view, this))
