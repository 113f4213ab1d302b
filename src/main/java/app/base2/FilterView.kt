/*
 * Full-screen overlay, hidden at first, that lists filter or navigation choices as text rows
 * inside library_filter_container. showFilters and showNavigation make it visible and add one row
 * per component, with the current component highlighted; hide makes it invisible and removes every
 * row. Titles of removed collection rows, gathered through observeRemovedRows, keep matching
 * filters out of later showFilters calls. Row clicks call the caller's onClick and then hide the
 * overlay.
 */
package app.base2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.di3.TranslationService
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.components.FilterComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import nl.wellaria.vlaanderen.R
import java.util.ArrayList
import javax.inject.Inject

class FilterView(context: Context) : FrameLayout(context) {

  @Inject lateinit var translator: TranslationService

  /**
   * Cache filled by findCachedView; entries are never removed.
   */
  private val viewsById = mutableMapOf<Int, View>()
  private val textHeight =
    context.resources.getDimensionPixelSize(R.dimen.text_height_filter)
  /**
   * Titles of removed rows; showFilters compares both filter labels and filter titles against this
   * list.
   */
  private val removedComponents = ArrayList<String>()

  init {
    ExApplication.appComponent().inject(this)
    View.inflate(context, R.layout.library_filter_layout, this)
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    // Being clickable stops touches on the overlay from reaching views underneath it.
    isClickable = true
    setBackgroundColor(ContextCompat.getColor(context, R.color.contentOverlayColor))
    visibility = View.GONE
    (findCachedView(R.id.close_filter_button) as ImageView).setOnClickListener { hide() }
    tag = "TvApiFilterView"
  }

  // Looks up a child view by id, caching only views that were found.
  fun findCachedView(id: Int): View? {
    var view = viewsById[id]
    if (view == null) {
      view = findViewById(id)
      // A missing view is not cached, so later calls look it up again.
      if (view != null) {
        viewsById[id] = view
      }
    }
    return view
  }

  fun hide() {
    visibility = View.GONE
    // Rows are added only by the show methods and removed only here, so showing twice without hide
    // leaves two sets of rows.
    findViewById<LinearLayout?>(R.id.library_filter_container)?.removeAllViews()
  }

  fun observeRemovedRows(
    removedCollectionRowLiveData: LiveData<CollectionRow>,
    owner: LifecycleOwner
  ) {
    removedCollectionRowLiveData.observe(owner) {
      it.title?.let { title ->
        if (title.isNotBlank() && !removedComponents.contains(title)) {
          removedComponents.add(title)
        }
      }
    }
  }

  fun showFilters(
    currentFilterComponent: FilterComponent,
    filterComponents: List<FilterComponent>,
    onClick: (FilterComponent) -> Unit
  ) {
    visibility = View.VISIBLE
    val filterContainer = findViewById<LinearLayout>(R.id.library_filter_container)
    for (filterComponent in filterComponents) {
      // A component is skipped if either its label or its title matches, e.g. with "Sports"
      // stored, a filter whose title is "Sports" is dropped even if its label differs.
      if (!removedComponents.contains(filterComponent.label) && !removedComponents.contains(filterComponent.title)) {
        val textView = createFilterView(filterComponent, currentFilterComponent, onClick)
        filterContainer?.addView(textView)
      }
    }
  }

  fun showNavigation(
    currentNavigationComponent: NavigationComponent,
    topComponents: List<NavigationComponent>,
    onClick: (NavigationComponent) -> Unit
  ) {
    visibility = View.VISIBLE
    val filterContainer = findViewById<LinearLayout>(R.id.library_filter_container)
    for (filterComponent in topComponents) {
      val textView = createNavigationView(filterComponent, currentNavigationComponent, onClick)
      filterContainer?.addView(textView)
    }
  }

  private fun createFilterView(
    filterComponent: FilterComponent,
    currentFilterComponent: FilterComponent,
    onClick: (FilterComponent) -> Unit
  ) = TextView(context).applyFilterLayout(textHeight).apply {
    // The label, or an empty string if it is null, goes to the translator together with a lambda
    // that supplies the title, or an empty string if the title is null.
    text = translator.translateOrElse(filterComponent.label.orEmpty(), emptyArray()) { filterComponent.title ?: "" }
    // Tapping the current filter only closes the overlay without calling onClick.
    if (filterComponent == currentFilterComponent) {
      highlightFilter()
      setOnClickListener {
        hide()
      }
    } else {
      normalFilter()
      setOnClickListener {
        onClick(filterComponent)
        hide()
      }
    }
  }

  private fun createNavigationView(
    navigationComponent: NavigationComponent,
    currentNavigationComponent: NavigationComponent,
    onClick: (NavigationComponent) -> Unit
  ) = TextView(context).applyFilterLayout(textHeight).apply {
    text = translator.translateOrElse(navigationComponent.label.orEmpty(), emptyArray()) { navigationComponent.title }
    // Unlike filters, tapping the current navigation entry still calls onClick before hiding.
    if (navigationComponent == currentNavigationComponent) {
      highlightFilter()
    } else {
      normalFilter()
    }
    setOnClickListener {
      onClick(navigationComponent)
      hide()
    }
  }

  companion object
}
