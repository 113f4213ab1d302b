/*
 * Runs a debounced search and publishes its state as a flow. Each changed query emits Loading and
 * stores a closure as the pending search. That closure is either scheduled one second later on a
 * Timer or left for the running request to invoke when it finishes. A finished request yields
 * Empty or NoResults for an empty result, or rows whose assets get labels from the current label
 * rules. reset clears the query, state, request, pending closure and timers, so a query equal to
 * previousQuery is searched again only after it.
 */
package app.discovery.rows

import android.os.Parcelable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.xml.firstValue
import app.ds.timelabel.AssetLabelEnricher
import app.ds.timelabel.AssetLabelsProvider
import app.series.SeriesLabelProvider
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.data
import app.tvapi.TvApi
import app.ui.AppComponentHolder
import app.util2.DateTimeUtils
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SearchViewModel(
    private val tvapiTransaction: TvApi,
    private val assetLabelsProvider: AssetLabelsProvider,
    private val liveThumbnailsAndAssetLabelsMapper: AssetLabelEnricher,
    val seriesVodSubtitleProvider: SeriesLabelProvider,
    val featureLevel: Int
) : ViewModel() {

    /**
     * Null means there is no search state at all; reset emits it.
     */
    private val _searchQueryFlow = MutableStateFlow<ViewState<List<CollectionRow>>?>(null)
    val searchQueryFlow: Flow<ViewState<List<CollectionRow>>?> = _searchQueryFlow

    var recyclerState: Parcelable? = null
    var previousQuery = ""

    // Saved states of the nested result recyclers.
    val nestedRecyclerViewState = mutableMapOf<String, Parcelable?>()

    private var searchRequest: Job? = null

    // Search waiting to run; invoked by the debounce timer or once the running request has finished.
    var pendingSearchQuery: (() -> Unit)? = null

    // Whether result rows animate when bound; switched on by every new query.
    var animateRowOnBind = false

    private var searchTimer: TimerTask? = null

    private var debounceTimer: Timer? = null

    /**
     * Launched in viewModelScope so callers outside coroutines, such as reset and onQueryChanged,
     * can publish a state.
     */
    private fun emitSearchStateAsync(state: ViewState<List<CollectionRow>>?) {
        viewModelScope.launch {
            _searchQueryFlow.emit(state)
        }
    }


    private val appDagger get() = AppComponentHolder.getApiComponent()

    private fun launchSearch(query: String, language: String, country: String) {
        // The Job is kept so onQueryChanged can tell whether a request is still active and reset
        // can cancel it.
        searchRequest =
            viewModelScope.launch {
                val result = tvapiTransaction.searchCollectionRows(
                    query = query,
                    category = language,
                    assetId = country
                )
                // When data is null, nothing is emitted and the pending query is not invoked here.
                result.data?.let { searchResult ->
                    emitSearchStateAsync(if (searchResult.isEmpty()) {
                        // An empty list gives Empty for a blank query such as "  ", and NoResults
                        // for a query such as "cat".
                        if (query.isBlank()) ViewState.Empty()
                        else ViewState.NoResults()
                    } else {
                        attachAssetLabels(searchResult)
                    })
                    // Runs a query that came in while this request was still active.
                    pendingSearchQuery?.invoke()
                }
            }
    }

    private suspend fun attachAssetLabels(searchResults: List<CollectionRow>): ViewState<List<CollectionRow>> {
        // The rules are read once per search, so every row in one result is labelled with the same
        // rules.
        val rules = assetLabelsProvider.assetLabelsRules.firstValue()
        val searchResultsWithLabels = searchResults.map { rows ->
            rows.assets?.let {
                rows.copy(
                    assets = liveThumbnailsAndAssetLabelsMapper.addLabelsToAssets(it, rules)
                )
            }
                ?: rows
        }
        return ViewState.Populated(searchResultsWithLabels)
    }

    fun reset() {
        previousQuery = ""
        emitSearchStateAsync(null)
        searchRequest?.cancel()
        pendingSearchQuery = null
        searchTimer?.let {
            it.cancel()
            searchTimer = null
        }
        debounceTimer?.cancel()
        debounceTimer = null
    }

    fun onQueryChanged(query: String, language: String, country: String) {
        // A repeat of the same text does nothing, so no Loading state is emitted and no search is
        // started.
        if (previousQuery == query) return
        previousQuery = query
        animateRowOnBind = true
        emitSearchStateAsync(ViewState.Loading())

        // The closure clears itself first, so it runs at most once, whether the timer or a
        // finished request invokes it.
        pendingSearchQuery = {
            pendingSearchQuery = null
            appDagger.trackSearchQueried(query)
            launchSearch(query, language, country)
        }

        // Debounce the search unless a request is still running; that one runs the pending query when done.
        if (searchRequest?.isActive != true) {
            // Cancelling the earlier timer restarts the one-second wait. Typing "c", "ca" and
            // "cat" within a second launches only "cat".
            searchTimer?.cancel()
            debounceTimer?.cancel()
            val timer = Timer()
            val task = object : TimerTask() {
                override fun run() {
                    viewModelScope.launch { pendingSearchQuery?.invoke() }
                    // Stops the Timer's thread after this single run.
                    timer.cancel()
                }
            }
            // The task runs on the Timer's own thread and hands the query to the main thread.
            timer.schedule(task, DateTimeUtils.second)
            searchTimer = task
            debounceTimer = timer
        }
    }
}
