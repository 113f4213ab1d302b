/*
 * Shows collection rows as swipeable pages with one tab per row, or an empty-state text when there
 * are none. On view creation the view model store is cleared and a fresh view model is told to
 * reload for the main navigation component. onViewCreated then observes its rows, and each value
 * either rebuilds the pager and its linked TabLayout or hides the content. The adapter is detached
 * again in onDestroyView.
 */
package app.collection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.components.CollectionComponent
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation
import app.ui.ViewModelFactoryProvider2
import app.base2.ComponentFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.ui.membericon.DateLabelFormatter
import nl.wellaria.vlaanderen.R
import org.joda.time.LocalDate
import res.ViewIds
import app.ui.observeLiveData
import app.ui.imageoverlay.autoFitTabModeOnLayout
import app.ui.imageoverlay.bindTabTextStyle
import java.text.SimpleDateFormat

class CollectionFragment : ComponentFragment<UiNavigation>() {

    // Looked up in the store on each read, so after resetViewModel clears the store a new one is made.
    private val tvApiCollectionViewModel: CollectionViewModel
        get() = ViewModelProvider(viewModelStore, ViewModelFactoryProvider2())[CollectionViewModel::class.java]
    /**
     * Non-null only between showCollectionRows and onDestroyView, which sets it back to null.
     */
    private var adapter: CollectionAdapter? = null

    /**
     * Clearing the store cancels the old view model's reload job, and requestReload then starts a
     * new job on the fresh instance the getter creates.
     */
    private fun resetViewModel() {
        viewModelStore.clear()
        requestReload()
    }

    /**
     * Each posted value rebuilds the whole pager; a value with no collections shows the empty text
     * instead.
     */
    private fun observeCollections() {
        observeLiveData(tvApiCollectionViewModel.collectionRows) { collectionRows ->
            if (collectionRows.collections.isNotEmpty()) {
                showCollectionRows(collectionRows)
            } else {
                showEmptyState()
            }
        }
    }

    /**
     * True only when the whole string is four digits, a dash, two digits, a dash and two digits;
     * the calendar values are not checked.
     */
    private fun String.isDateString(): Boolean {
        val regex = DATE_FORMAT_REGEX.toRegex()
        return regex.matches(this)
    }

    /**
     * Does nothing when there is no main navigation component, so no rows ever load.
     */
    private fun requestReload() {
        tvApiCollectionViewModel.observeReloads(getMainUiNavigation() ?: return)
    }

    private fun showEmptyState() {
        view?.findViewById<LinearLayout>(ViewIds.content)!!.visibility = View.GONE

        view?.findViewById<TextView>(ViewIds.emptyText)!!.apply {
            visibility = View.VISIBLE
            text = translator.translate("sg.ui.error.no_content")
        }
    }

    /**
     * Uses the first label parameter if there is one, else the translated label, falling back to
     * the title or an empty string. A date-shaped result is parsed as yyyy-MM-dd in the preferred
     * locale and reformatted through DateLabelFormatter.
     */
    private fun CollectionRow.rowTitle(): String {
        val rowTitle = if (!labelParams.isNullOrEmpty()) labelParams!![0]
        else translator.translateOrElse(label, emptyArray()) { title ?: "" }
        return if (rowTitle.isDateString()) {
            val locale = tvApiCollectionViewModel.getPreferredLocale()
            val rowTime = rowTitle
            val formattedTime = SimpleDateFormat(
                "yyyy-MM-dd", locale
            ).parse(rowTime)?.time
            val targetFormat = SimpleDateFormat(
                "EEE. d MMM.",
                locale
            )
            with(DateLabelFormatter) {
                // If parsing yields no time, the epoch instant 0 is used.
                LocalDate(formattedTime ?: 0L).formatRelativeDate(targetFormat, false)
            }
        } else {
            rowTitle
        }
    }

    /**
     * The index of the row whose key equals the component's initial group. It is 0 when the
     * component is not a CollectionComponent or has no initial group, and -1 when no row key
     * matches.
     */
    private fun initialTabIndex(collectionRows: List<CollectionRow>): Int {
        return (getMainUiNavigation() as? CollectionComponent)
            ?.initialGroup
            ?.let { group -> collectionRows.indexOfFirst { it.key == group } }
            ?: 0
    }

    private fun showCollectionRows(collectionRows: LibraryCollectionRows) {
        view?.findViewById<TextView>(ViewIds.emptyText)?.visibility = View.GONE

        this.adapter = CollectionAdapter(
            collectionRows.collections,
            this,
            viewLifecycleOwner,
            collectionRows.imageType,
            getCurrentNavigationComponent()
        )

        view?.findViewById<ViewPager2>(ViewIds.viewPager)!!.adapter = this.adapter

        // Tab titles are computed for each position from the same list given to the adapter, so
        // tab and page indices line up.
        TabLayoutMediator(
            view?.findViewById<TabLayout>(ViewIds.tabLayout)!!,
            view?.findViewById<ViewPager2>(ViewIds.viewPager)!!,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                tab.text = collectionRows.collections[position].rowTitle()
            }
        ).attach()

        view?.findViewById<TabLayout>(ViewIds.tabLayout)!!.apply {
            autoFitTabModeOnLayout()
            bindTabTextStyle()
            selectTab(getTabAt(initialTabIndex(collectionRows.collections)))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // On RESULT_OK the whole activity is recreated; any other result selects the home tab.
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                requireActivity().recreate()
            } else {
                selectHomeTab()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        resetViewModel()

        return inflater.inflate(R.layout.fragment_tvapi_collection, container, false)
    }

    override fun onDestroyView() {
        // Removes the adapter from the pager before the view is destroyed, so the pager no longer
        // holds the adapter, which references this fragment.
        view?.findViewById<ViewPager2>(ViewIds.viewPager)!!.adapter = null
        this.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeCollections()
    }

    companion object {

        private const val DATE_FORMAT_REGEX = "([0-9]{4})-([0-9]{2})-([0-9]{2})"
    }
}
