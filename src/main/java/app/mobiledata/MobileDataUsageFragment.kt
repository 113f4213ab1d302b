/*
 * Shows a settings screen where the user picks a video quality for mobile data and toggles a
 * WiFi-only switch. Layout views are looked up through findCachedView, whose cache lasts until
 * onDestroyView clears it. setupView binds one quality row for each type found in the view model's
 * options, then dims the quality section when WiFi-only is on. Row clicks and switch changes save
 * through the view model and then refresh the check marks and section state directly, without
 * rebinding.
 */
package app.mobiledata

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.actions.TrackingEvent
import app.base2.BackHandler
import app.norvator.tv.norvator.ds.models.choose_option.OptionModel
import app.norvator.tv.norvator.model.settings.RestrictionType
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.ui.imageoverlay.setDescendantsClickable
import nl.wellaria.vlaanderen.R
import app.ui.ViewModelFactoryProvider

/**
 * Select different type of quality for video content
 */
class MobileDataUsageFragment : Fragment(R.layout.mobile_data_usage_fragment),
    BackHandler, TrackingEvent {

    /**
     * The view model comes from ViewModelFactoryProvider and is scoped to this fragment.
     */
    private val viewModel by viewModels<MobileDataUsageViewModel> {
        ViewModelFactoryProvider()
    }
    /**
     * Maps view ids to views of the current view hierarchy only, so it must be emptied whenever
     * that hierarchy is destroyed.
     */
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()

    // Looks up views of the fragment's root view and caches them until the view is destroyed
    fun findCachedView(@IdRes id: Int): View? {
        // getOrPut treats a stored null as absent, so a failed lookup is retried on the next call;
        // before onViewCreated, view is null and every lookup returns null.
        return viewCache.getOrPut(id) {
            view?.findViewById(id)
        }
    }

    override fun getEventName(): String {
        return PAGE_EVENT_NAME
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops a recreated view from being bound to cached views of the old
        // hierarchy.
        viewCache.clear()
    }

    private fun setupView(view: View) = with(view) {
        val topToolbar = findViewById<TopComponentToolbar>(R.id.toolbar)!!
        topToolbar.setNavigation(backAction = { navigateBack() })
        topToolbar.title = topToolbar.translator.translate("sg.ui.mobiledata.title")

        val sectionTitle = findCachedView(R.id.sectionTitle)
        (sectionTitle as TextView).text = viewModel.translator.translate("sg.ui.mobiledata.section.title")
        // options is rebuilt from config and preferences on every read. With only LOW and BEST
        // configured, the low and best rows and divider_1 are shown, while the other rows and
        // dividers are left as the layout has them.
        viewModel.options
            .takeIf { !it.isNullOrEmpty() }
            ?.forEach { option ->
                when (option.type) {
                    RestrictionType.LOW -> {
                        bindOption(
                            findCachedView(R.id.ll_low_quality)!!,
                            findCachedView(R.id.divider_1), option
                        )
                    }

                    RestrictionType.AVERAGE -> {
                        bindOption(
                            findCachedView(R.id.ll_average_quality)!!,
                            findCachedView(R.id.divider_2), option
                        )
                    }

                    RestrictionType.BETTER -> {
                        bindOption(
                            findCachedView(R.id.ll_better_quality)!!,
                            findCachedView(R.id.divider_3), option
                        )
                    }

                    RestrictionType.BEST -> {
                        // BEST passes no divider, so no divider is shown after that row.
                        bindOption(
                            findCachedView(R.id.ll_best_quality)!!,
                            null, option
                        )
                    }

                    else -> {}
                }
            }

        // section is enabled only if WiFi Only option is disabled
        setSectionEnabled(viewModel.isWifiOnly)

        bindWifiOption()
    }

    /**
     * bindOption makes the row visible, fills in its translated title and description, and sets
     * its check mark from option.actual.
     */
    private fun bindOption(
        optionView: View,
        divider: View?,
        option: OptionModel
    ) {
        optionView.visibility = View.VISIBLE
        optionView.findViewById<TextView>(R.id.title)!!.text = viewModel.translator.translate(option.title)
        optionView.findViewById<TextView>(R.id.desc)!!.text = viewModel.translator.translate(option.desc)
        optionView.setOptionChecked(option.actual)
        // The click saves the choice and then updates check marks locally, instead of reading
        // options again.
        optionView.setOnClickListener {
            viewModel.selectOption(option)
            updateSelectedOption(option.type)
        }

        // dynamic layout
        divider?.visibility = View.VISIBLE
    }

    private fun bindWifiOption() {
        val view = findCachedView(R.id.container_wifi_only)!!
        val title = view.findViewById<TextView>(R.id.title)!!
        title.text = viewModel.translator.translate("sg.ui.mobiledata.wifi.only")

        val desc = view.findViewById<TextView>(R.id.desc)!!
        desc.text = viewModel.translator.translate("sg.ui.mobiledata.wifi.desc")
        desc.visibility = View.VISIBLE

        val switch = view.findViewById<SwitchCompat>(R.id.control_switch)
        if (switch != null) {
            // isChecked is set before the listener is attached, so the initial value is neither
            // saved again nor tracked.
            switch.isChecked = viewModel.isWifiOnly
            switch.setOnCheckedChangeListener { _, isChecked ->
                viewModel.setWifiOnly(isChecked)
                setSectionEnabled(isChecked)
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so rows don't shift when the selection
     * moves.
     */
    private fun View.setOptionChecked(actual: Boolean) {
        val check = this.findViewById<View>(R.id.checked_icon)!!
        check.visibility = if (actual) View.VISIBLE else View.INVISIBLE
    }

    /**
     * When true, descendants stop taking clicks and the section is drawn at alpha 0.5. When false,
     * clicks return and alpha is 1.
     */
    private fun setSectionEnabled(isWifiOnlyChecked: Boolean) {
        // Requires R.id.section to be a LinearLayout; the unchecked cast throws otherwise.
        val section = findCachedView(R.id.section) as LinearLayout
        section.setDescendantsClickable(!isWifiOnlyChecked)
        val alpha = if (isWifiOnlyChecked) 0.5f else 1f
        section.alpha = alpha
    }

    /**
     * Looks up all four rows, even for types that aren't configured; only the row matching
     * selectedType gets a visible check.
     */
    private fun updateSelectedOption(selectedType: RestrictionType) {
        findCachedView(R.id.ll_low_quality)!!.setOptionChecked(selectedType == RestrictionType.LOW)
        findCachedView(R.id.ll_average_quality)!!.setOptionChecked(selectedType == RestrictionType.AVERAGE)
        findCachedView(R.id.ll_better_quality)!!.setOptionChecked(selectedType == RestrictionType.BETTER)
        findCachedView(R.id.ll_best_quality)!!.setOptionChecked(selectedType == RestrictionType.BEST)
    }

    private fun navigateBack() {
        requireActivity().onBackPressed()
    }

    companion object {
        /**
         * Fixed page name that getEventName returns for tracking.
         */
        private const val PAGE_EVENT_NAME = "mobile_data_usage_page"
    }

}
