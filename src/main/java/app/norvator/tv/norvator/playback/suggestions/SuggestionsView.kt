/*
 * Shows the end-of-playback suggestions screen: a title, a back button, a horizontal suggestion
 * list, a countdown and a binge-watch poster for the next asset. bindAssets wires these views to
 * the given model and callback, then chooses a layout. onConfigurationChanged repeats that choice
 * when the orientation changes. Landscape or tablet screens show the list and the countdown, while
 * phone portrait screens show only the binge-watch view, and the title is anchored above whichever
 * is visible. setCounter cancels any running countdown before starting a new once-per-second one
 * in the view's coroutine scope, and it passes the same seconds to the binge-watch view.
 */
package app.norvator.tv.norvator.playback.suggestions

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.assets.suggestions.SuggestionCallback
import app.assets.suggestions.SuggestionsAdapter
import app.norvator.tv.norvator.ds.providers.Translator
import app.ui.isTablet
import app.ui.viewScope
import app.util.isLandscape
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.playback.binge_watching.BingeWatchingView
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView

class SuggestionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) : ConstraintLayout(context, attrs, defStyle, defStyleRes) {

    @Inject
    lateinit var translator: Translator

    @Inject
    lateinit var preferredLocale: StateFlow<Locale>

    private val counter: TextView
    private val back: FontImageView
    private val containerTitle: TextView
    private val suggestionRecyclerView: RecyclerView
    private val bingeWatch: BingeWatchingView

    /**
     * Computed once at construction, so after that only orientation changes can switch the layout.
     */
    private val isTablet = context.resources.displayMetrics.isTablet()

    init {
        // Injection must run before bindAssets, because the translator and the locale flow are
        // lateinit and throw if read before they are set.
        ExApplication.appComponent().inject(this)
        ViewGroup.inflate(context, R.layout.suggestions_container, this)

        // The !! means the inflated layout must contain all five ids, otherwise construction
        // fails.
        counter = findViewById(R.id.next_counter)!!
        back = findViewById(R.id.back)!!
        containerTitle = findViewById(R.id.container_title)!!
        suggestionRecyclerView = findViewById(R.id.suggestion_recycler_view)!!
        bingeWatch = findViewById(R.id.binge_watch_view)!!
    }

    private var adapter: SuggestionsAdapter? = null

    /**
     * Holds the running countdown so that setCounter can cancel it, which keeps two loops from
     * writing the counter text at once.
     */
    private var countdownJob: Job? = null

    private fun setupAdapter(nextAssetsModel: NextAssetsModel, suggestionCallback: SuggestionCallback) {
        // The locale value is read only when the adapter is created, so later locale changes reach
        // the list only through another bindAssets call.
        adapter = SuggestionsAdapter(nextAssetsModel, suggestionCallback, translator, preferredLocale.value)
        suggestionRecyclerView.adapter = adapter
        val linearLayoutManager = LinearLayoutManager(suggestionRecyclerView.context, RecyclerView.HORIZONTAL, false)
        suggestionRecyclerView.layoutManager = linearLayoutManager
    }

    private fun bindBingeWatch(assets: List<ShortAsset>, suggestionCallback: SuggestionCallback) {
        // Only the first asset is used, and an empty list leaves the binge-watch view unbound with
        // no poster click listener.
        assets.getOrNull(0)?.let { nextAsset ->
            bingeWatch.bindAsset(nextAsset, false)
            bingeWatch.posterOnClickListener = BingeWatchPosterClickListener(nextAsset, this, suggestionCallback)
        }
    }

    private fun setupViews(suggestionCallback: SuggestionCallback) {
        containerTitle.text = translator.translate("sg.ui.endlessplay")
        back.setOnClickListener(BackClickListener(suggestionCallback))
    }

    fun bindAssets(nextAssetsModel: NextAssetsModel, suggestionCallback: SuggestionCallback) {
        setupViews(suggestionCallback)
        setupAdapter(nextAssetsModel, suggestionCallback)
        bindBingeWatch(nextAssetsModel.assets, suggestionCallback)
        // Runs last so the visibility choice applies to views that are already bound.
        updateLayoutForOrientation(context.isLandscape())
    }

    private fun updateLayoutForOrientation(isLandscape: Boolean) {
        // Example: on a phone in portrait both flags are false, so the list and counter become
        // GONE, the binge-watch view is shown, and the title's bottom is constrained to it.
        val isTabletOrLandscape = isLandscape || isTablet

        suggestionRecyclerView.visibility = if (isTabletOrLandscape) View.VISIBLE else View.GONE
        counter.visibility = if (isTabletOrLandscape) View.VISIBLE else View.GONE
        bingeWatch.visibility = if (isTabletOrLandscape) View.GONE else View.VISIBLE

        (containerTitle.layoutParams as ConstraintLayout.LayoutParams).also {
            it.bottomToTop = if (isTabletOrLandscape) R.id.suggestion_recycler_view else R.id.binge_watch_view
            // Assigning the params back requests a layout, so the new constraint takes effect.
            containerTitle.layoutParams = it
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null configuration counts as portrait.
        updateLayoutForOrientation(newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    fun setCounter(seconds: Int?) {
        countdownJob?.cancel()
        val counterJob = seconds?.let {
            viewScope.launch { runCounter(it) }
        }
        countdownJob = counterJob

        // A null value starts no job and clears the text immediately.
        if (counterJob == null) {
            counter.text = ""
        }

        // The binge-watch view is updated even when the seconds are null.
        bingeWatch.setRemainingSeconds(seconds)
    }

    private suspend fun runCounter(seconds: Int) {
        // Example: 3 shows 3, 2, 1 and then 0, waiting one second after each. A negative value
        // gives an empty range and leaves the text unchanged.
        for (i in seconds downTo 0) {
            counter.text = i.toString()

            delay(1000)
        }
    }
}
