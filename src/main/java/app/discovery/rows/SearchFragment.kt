/*
 * Runs a search screen that shows one of three things: a nested discovery page, a list of
 * collection rows for a typed query, or an empty-state message. Text typed into the field goes to
 * a view model shared with the activity once it has three characters. The view model's flow of
 * view states is collected while the view is resumed, and it decides which of the child container,
 * recycler, empty view and progress bar is visible. A keyboard listener hides the toolbar while
 * the soft keyboard is open. Recycler scroll state is parked in the view model when the view goes
 * away and applied once when the recycler is set up again.
 */
package app.discovery.rows

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.createViewModelLazy
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.ComponentFragment
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.model.tvapi.components.SearchComponent
import app.ui.ViewModelFactoryProvider2
import app.ui.ViewModelStoreProvider
import androidx.fragment.app.Fragment
import app.ui.addKeyboardListener
import app.ui.removeKeyboardListener
import app.util2.DateTimeUtils
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import nav.NavHandler
import nav.NavRouter
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView

class SearchFragment : ComponentFragment<SearchComponent>() {
    // Shared with the hosting activity
    private val searchViewModel: SearchViewModel by createViewModelLazy(
        SearchViewModel::class,
        ViewModelStoreProvider { requireActivity() },
        factoryProducer = ViewModelFactoryProvider2
    )

    /**
     * Set to null by showEmptyResults; showSearchResults then rebuilds it through
     * setupRecyclerView before it submits rows.
     */
    private var adapter: CollectionRowAdapter? = null

    private var searchRecyclerView: RecyclerView? = null

    private var searchFragmentContainer: FrameLayout? = null

    private var emptyView: ConstraintLayout? = null

    private var emptyViewText: TextView? = null

    private var searchLayout: ConstraintLayout? = null

    private var searchEditText: EditText? = null

    private var dismissIcon: FontImageView? = null

    private var progressBar: ContentLoadingProgressBar? = null

    /**
     * Lazy because requireContext only works once the fragment is attached; it is first read when
     * the dismiss icon animates.
     */
    private val iconAnimationDuration by lazy {
        requireContext().resources.getInteger(R.integer.icon_state_animation_duration).toLong()
    }

    /**
     * Set while a fade runs so that a hide request arriving during it is dropped; show requests
     * still go through.
     */
    private var viewPropertyAnimatorRunning = false

    /**
     * Last keyboard state seen, so the listener reacts only to open or close transitions, not to
     * every layout pass.
     */
    private var keyboardIsVisible = false

    private var keyboardVisibilityListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun getEventName(): String =
        "search"

    enum class EmptyViewMode(val translationKey: String) {
        NO_RESULTS("sg.ui.search.no_results"),
        AT_LEAST_3_CHARS("sg.ui.search.information")
    }

    override fun onAttach(context: Context) {
        val activityRoot = requireActivity()
        // When the keyboard closes after being open, focus is cleared and the toolbar comes back,
        // and the view model is reset if the field is empty; when it opens, the toolbar is hidden.
        keyboardVisibilityListener = activityRoot.addKeyboardListener { isVisible ->
            if (isVisible.not() && keyboardIsVisible) {
                searchEditText?.clearFocus()
                toolbar?.isVisible = true
                if (searchEditText?.text.isNullOrEmpty()) searchViewModel.reset()
            } else if (isVisible && keyboardIsVisible.not()) {
                toolbar?.isVisible = false
            }
            keyboardIsVisible = isVisible
        }
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    /**
     * Views must be bound before the flow is collected and before initSearchState, since both
     * write to them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        observeViewState()
        initSearchState()
    }

    private fun initSearchState() {
        // A query in the component wins and is searched straight away; otherwise a discovery page
        // name opens the child page (or just reveals it if one is already in the container); with
        // neither, the three-character hint is shown. In the query branch observeSearchHint is not
        // called, so no text watcher or dismiss click is installed.
        val component = getMainUiNavigation()
        component?.query?.also(::applyQuery)
            ?: component?.discoveryPageName?.also {
                if (childFragmentManager.findFragmentById(R.id.search_fragment_container) == null) {
                    component?.let(::openDiscoveryFragment)
                } else {
                    setSearchVisible(shouldShow = true)
                }
                observeSearchHint()
            } ?: run {
                showEmptyView(true, EmptyViewMode.AT_LEAST_3_CHARS)
                observeSearchHint()
            }

        // Puts the last searched text back into the field, for example after the view is
        // recreated.
        searchEditText?.setText(searchViewModel.previousQuery)
    }

    private fun applyQuery(query: String) {
        searchLayout?.isVisible = false
        search(query)
    }

    /**
     * Called from onResume only when both the search layout and the results list are visible.
     */
    private fun focusSearchInput() {
        searchEditText?.apply {
            requestFocus()
            DateTimeUtils.showKeyboard(this)
        }
        toolbar?.isVisible = false
    }

    private fun openDiscoveryFragment(searchComponent: SearchComponent) {
        // Does nothing when there is no page name; otherwise the child gets a NavComponent tagged
        // "SEARCH_FRAGMENT" and the inner_discovery flag.
        val navComponent = searchComponent.discoveryPageName?.let {
            DiscoveryComponent(component = "discovery", pageType = it)
        } ?: return
        val fragment = ComponentFragment.createTopFragment(navComponent.type)

        fragment.arguments = bundleOf(
            "current_navigation_component" to NavComponent(
                "SEARCH_FRAGMENT",
                searchComponent.discoveryPageName ?: "",
                null,
                null,
                navComponent
            ),
            "inner_discovery" to true
        )

        showChildFragment(fragment)
    }

    private fun observeSearchHint() {
        dismissIcon?.setOnClickListener { clearSearch() }
        lifecycleScope.launch {
            searchEditText?.apply {
                // The hint is set and the watcher added inside a coroutine because the hint comes
                // from translateAsync.
                hint = translator.translateAsync("sg.ui.search.inputfield", emptyList()) as CharSequence
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        // A search starts only from three characters on
                        if (!s.isBlank() && s.length >= 3) {
                            search(s.toString())
                        } else {
                            handleViewState(ViewState.Empty<Any>())
                            searchViewModel.previousQuery = ""
                        }
                        when {
                            // before == 0 means characters were only inserted, so the icon fades
                            // in; before > 0 ending in empty text means the last characters were
                            // deleted, so it fades out.
                            before == 0 && s.isNotEmpty() -> animateVisibility(dismissIcon, true)
                            before > 0 && s.isEmpty() -> animateVisibility(dismissIcon, false)
                        }
                    }

                    override fun afterTextChanged(s: Editable) {}
                })
            }
        }
    }

    private fun clearSearch() {
        // Clearing the text fires the watcher, which sets the Empty state and fades the icon; the
        // view model reset comes after that.
        resetFocusState()
        searchEditText?.setText("")
        searchViewModel.reset()
    }

    private fun observeViewState() {
        val searchQueryFlow = searchViewModel.searchQueryFlow
        // Collects only while the view is resumed. A null state shows the discovery container, or
        // the hint when there is no discovery page; other states go through handleViewState before
        // rows or the spinner are shown.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            searchQueryFlow.collect { viewState ->
                viewState?.let { handleViewState(it) } ?: setSearchVisible(shouldShow = true)
                if (viewState is ViewState.Populated) {
                    showSearchResults(viewState.data)
                } else if (viewState is ViewState.Loading) {
                    showProgress(true)
                }
            }
        }
    }

    private fun setupRecyclerView() {
        // Inside this block the receiver is a nullable RecyclerView, so the bare adapter refers to
        // the fragment's field, and this?.adapter hands that same instance to the list.
        with(searchRecyclerView) {
            this?.layoutManager = LinearLayoutManager(context)
            adapter = CollectionRowAdapter(searchViewModel, ::openContent)
            this?.adapter = adapter
            // Touching the list hides the keyboard; returning false leaves scrolling and clicks to
            // the list.
            this?.setOnTouchListener { _, _ ->
                resetFocusState()
                false
            }
        }

        // Saved state is cleared before it is applied, so it is restored once only.
        searchViewModel.recyclerState?.let {
            searchViewModel.recyclerState = null
            (searchRecyclerView?.layoutManager as LinearLayoutManager).onRestoreInstanceState(it)
        }
    }

    private fun openContent(navAsset: ShortNav) {
        (activity as? NavHandler)?.let {
            NavRouter.navigate(it, navAsset, searchViewModel.featureLevel)
        }
    }

    private fun resetFocusState() {
        toolbar?.isVisible = true
        hideKeyboard()
    }

    private fun hideKeyboard() {
        val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(requireView().rootView.windowToken, 0)
    }

    override fun onDetach() {
        // Scroll state is saved here as well as in onDestroyView, as long as the list view still
        // exists.
        keyboardVisibilityListener?.let { requireActivity().removeKeyboardListener(it) }
        (searchRecyclerView?.layoutManager as? LinearLayoutManager)?.let {
            searchViewModel.recyclerState = it.onSaveInstanceState()
        }
        searchViewModel.animateRowOnBind = false
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        if (searchLayout?.isVisible == true && searchRecyclerView?.isVisible == true) focusSearchInput()
    }

    /**
     * The list is made visible and the spinner hidden before rows are submitted, and the adapter
     * is rebuilt if empty results cleared it.
     */
    private fun showSearchResults(rows: List<CollectionRow>) {
        searchRecyclerView?.apply {
            if (isVisible.not()) isVisible = true
        }
        showProgress(false)
        if (adapter == null) {
            setupRecyclerView()
        }
        adapter?.submitList(rows)
    }

    private fun animateVisibility(view: View?, shouldShow: Boolean) {
        if (view == null) return
        // Showing makes the view visible at once and fades alpha to 1. Hiding is skipped while
        // another fade is running, and otherwise fades to 0 and then sets the view to GONE in the
        // end action.
        when {
            shouldShow -> view.isVisible = true
            viewPropertyAnimatorRunning -> return
            else -> Unit
        }

        viewPropertyAnimatorRunning = true

        view.animate()
            .alpha(if (shouldShow) 1f else 0f)
            .setDuration(iconAnimationDuration)
            .setInterpolator(FastOutSlowInInterpolator())
            .withEndAction {
                if (shouldShow.not()) view.isVisible = false
                viewPropertyAnimatorRunning = false
            }

    }

    private fun bindViews(view: View) {
        // The non-null assertions make a missing id in fragment_search fail at bind time instead
        // of later.
        searchRecyclerView = view.findViewById(R.id.search_recycler_view)!!
        searchFragmentContainer = view.findViewById(R.id.search_fragment_container)!!
        emptyView = view.findViewById(R.id.empty_search_view)!!
        emptyViewText = view.findViewById(R.id.empty_text)!!
        searchLayout = view.findViewById(R.id.search_layout)!!
        searchEditText = view.findViewById(R.id.search_edit_text)!!
        dismissIcon = view.findViewById(R.id.dismiss_icon)!!
        progressBar = view.findViewById(R.id.progress_bar)!!
        setupRecyclerView()
    }

    private fun setSearchVisible(shouldShow: Boolean) {
        // With a discovery page, the child container and the results area are swapped; without
        // one, the call falls back to the three-character hint.
        if (hasDiscoveryPage()) {
            searchFragmentContainer?.isVisible = shouldShow
            searchRecyclerView?.isVisible = shouldShow.not()
            emptyView?.isVisible = shouldShow.not()
        } else {
            showEmptyView(shouldShow, EmptyViewMode.AT_LEAST_3_CHARS)
        }
    }

    private fun hasDiscoveryPage(): Boolean =
        getMainUiNavigation()?.discoveryPageName?.isNotBlank() == true


    private fun showChildFragment(fragment: Fragment) {
        val transaction: androidx.fragment.app.FragmentTransaction = childFragmentManager.beginTransaction()
        // The child page goes on the child back stack and replaces whatever is already in the
        // container.
        transaction.addToBackStack(null)
        transaction.replace(R.id.search_fragment_container, fragment).commit()

        setSearchVisible(shouldShow = true)
    }

    private fun showProgress(shouldShow: Boolean) {
        progressBar?.isVisible = shouldShow
    }

    private fun search(query: String) {
        val mainComponent: SearchComponent? = getMainUiNavigation()
        // A missing category or asset id is sent as an empty string.
        searchViewModel.onQueryChanged(query, mainComponent?.category.orEmpty(), mainComponent?.assetId.orEmpty())
    }

    private fun handleViewState(state: ViewState<*>?) {
        // Any state arriving while the discovery page is shown switches the screen to the results
        // area first.
        searchFragmentContainer?.apply {
            if (isVisible) setSearchVisible(shouldShow = false)
        }

        lifecycleScope.launch {
            // Empty shows the three-character hint, NoResults shows the no-results text, and any
            // other state hides the empty view; for example Populated also hides the spinner,
            // while Loading keeps it.
            if (state is ViewState.Empty) showEmptyResults(EmptyViewMode.AT_LEAST_3_CHARS)
            else if (state is ViewState.NoResults) showEmptyResults(EmptyViewMode.NO_RESULTS)
            else showEmptyView(false, EmptyViewMode.AT_LEAST_3_CHARS)

            if (state !is ViewState.Loading<*>) showProgress(false)
        }
    }

    private fun showEmptyResults(emptyViewMode: EmptyViewMode) {
        // Old rows are dropped so they cannot reappear behind the empty message.
        adapter = null
        searchRecyclerView?.adapter = null

        showEmptyView(true, emptyViewMode)
    }

    private fun showEmptyView(shouldShow: Boolean, emptyViewMode: EmptyViewMode) {
        emptyView?.isVisible = shouldShow
        searchRecyclerView?.isVisible = shouldShow.not()
        // The text is set even when hiding, so the view is ready to show next time.
        emptyViewText?.text = translator.translate(emptyViewMode.translationKey)
    }

    override fun onDestroyView() {
        (searchRecyclerView?.layoutManager as? LinearLayoutManager)?.let {
            searchViewModel.recyclerState = it.onSaveInstanceState()
        }
        adapter = null
        searchRecyclerView = null
        searchFragmentContainer = null
        emptyView = null
        emptyViewText = null
        searchLayout = null
        searchEditText = null
        dismissIcon = null
        progressBar = null
        super.onDestroyView()
    }

    override fun getEventParams(): Map<String, String>?
        {
            // Reports the page_id argument when present, otherwise no parameters.
            arguments?.getString("page_id")?.let {
                return mapOf("page_id" to it)
            }
            return null
        }

    companion object
}
