/*
 * Hosts a guide view in the fragment's content frame and links it to two view models that belong
 * to the hosting activity. When the view is created, the guide is built and attached to the
 * coordinator and content layouts. It then follows channel data, day-button state and list
 * refreshes for as long as the fragment's view lives. LiveData from the broadcast map trigger
 * reloads of reminders, favourites and recordings. Once the toolbar has been laid out, the content
 * frame is sized from the toolbar's height, and onDestroyView empties that frame again.
 */
package app.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.model.tvapi.components.GuideComponent
import app.norvator.tv.norvator.tvguide.slotMachineGuide.SlotMachineGuideView
import app.base2.ComponentFragment
import app.di.tv.BouquetEpgViewModel
import app.ui.imageoverlay.setLayoutSize
import app.filter.DayFilterViewModel
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import app.ui.OwnerViewModelStore
import app.ui.ViewModelFactoryProvider

/**
 * Guide component fragment that hosts a [SlotMachineGuideView].
 */
class TvGuideFragment : ComponentFragment<GuideComponent>() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_tvapi_tvguide, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Takes out the guide view that setupGuideView added, so its content frame holds nothing.
        // Each later onViewCreated builds and adds a new guide view.
        requireView().findViewById<FrameLayout>(R.id.content)!!.removeAllViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Has to run after super.onViewCreated, because setupGuideView looks up views through
        // requireView and observes with viewLifecycleOwner.
        setupGuideView()
        observeBroadcasts()

        // Set content height after layout is complete
        toolbar?.let { toolbar ->
            if (ViewCompat.isLaidOut(toolbar) && !toolbar.isLayoutRequested) {
                // The toolbar is laid out and has no layout pending, so its height is already
                // final and can be used at once.
                applyContentHeight()
            } else {
                toolbar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener unregisters itself first, so the height is applied once and
                        // not again on later toolbar layout changes.
                        v.removeOnLayoutChangeListener(this)
                        applyContentHeight()
                    }
                })
            }
        }
    }

    // Both view models are scoped to the hosting activity.
    private val viewModelLazy: Lazy<BouquetEpgViewModel> = createViewModelLazy(
        BouquetEpgViewModel::class,
        OwnerViewModelStore { requireActivity() },
        factoryProducer = ViewModelFactoryProvider
    )

    /**
     * The view model is created on the first call. Because its store is the activity, this must
     * happen while the fragment is attached, or requireActivity throws.
     */
    private fun getViewModel(): BouquetEpgViewModel = viewModelLazy.value

    private val filterViewModelLazy =
        createViewModelLazy(DayFilterViewModel::class, OwnerViewModelStore { requireActivity() }, factoryProducer = ViewModelFactoryProvider)

    private fun getFilterViewModel(): DayFilterViewModel = filterViewModelLazy.value

    private var slotMachineGuideView: SlotMachineGuideView? = null

    override fun onResume() {
        // The refresh runs before super.onResume. If no guide view exists yet, the view model
        // receives a null filter.
        getViewModel().refreshChannels(slotMachineGuideView?.getSelectedFilter())
        super.onResume()
    }

    private fun setupGuideView() {
        slotMachineGuideView =
            SlotMachineGuideView(
                context = requireContext(),
                viewModel = getViewModel(),
                translator = translator,
                flavorConstants = flavorConstants,
                filterViewImpViewModel = getFilterViewModel()
            ).apply {
                attachToLayout(
                    coordinatorLayout = requireView().findViewById<CoordinatorLayout>(R.id.coordinator_layout)!!,
                    contentLayout = requireView().findViewById<FrameLayout>(R.id.content)!!
                )
                setScrollTimeStampModel(getViewModel().getScrollTimeStampModel())
            }
        // These observers use viewLifecycleOwner, so they stop when the view is destroyed. They
        // also skip rendering when the guide field is null.
        getViewModel().channelsData.observe(viewLifecycleOwner) { viewState ->
            slotMachineGuideView?.render(viewState)
        }
        getViewModel().getDayButtonsState().observe(viewLifecycleOwner) { selectedDay ->
            slotMachineGuideView?.updateDayButtons(selectedDay)
        }
        getViewModel().refreshList.observe(viewLifecycleOwner) {
            slotMachineGuideView?.refreshAdapter()
        }
        // The view is added only after it is attached to the layouts and its observers are
        // registered, so the first LiveData values already reach it.
        requireView().findViewById<FrameLayout>(R.id.content)!!.addView(slotMachineGuideView)
    }

    private fun observeBroadcasts() {
        // Each action string picks a LiveData from the view model's broadcast map, and each one is
        // observed only while the view exists.
        getViewModel().getBroadcastIntentMap().apply {
            actionLiveData("app.norvator.tv.online.Reminder").observe(viewLifecycleOwner) {
                getViewModel().loadReminders()
            }
            actionLiveData("favoritesChanged").observe(viewLifecycleOwner) {
                // The favourites reload runs in a coroutine on the fragment's lifecycleScope. That
                // scope is cancelled when the fragment is destroyed, not when its view is.
                lifecycleScope.launch {
                    getViewModel().loadFavoriteChannels()
                }
            }
            actionLiveData("app.norvator.tv.norvator.npvr.NpvrManager.RefreshNpvr").observe(viewLifecycleOwner) {
                getViewModel().loadRecordings()
            }
        }
    }

    private fun applyContentHeight() {
        val contentContainer = requireView().findViewById<FrameLayout>(R.id.content)!!
        // This passes the toolbar's measured height, or null when there is no toolbar.
        contentContainer.setLayoutSize(height = toolbar?.height)
    }

    companion object {}

    /** Queries the guide's current channel position before pausing. */
    override fun onPause() {
        slotMachineGuideView?.getCurrentChannelPosition()
        super.onPause()
    }

    /** Delegates to the guide view; false when there is none. */
    fun isFilterActive(): Boolean = slotMachineGuideView?.hasActiveFilter() ?: false
}
