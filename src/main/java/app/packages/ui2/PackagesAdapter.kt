/*
 * Builds a flat list for a plans screen: a poster row, one selectable row per service plan, then a
 * details row for the checked plan. Each row is a ListItem whose view type picks the holder made
 * in onCreateViewHolder. Every holder is bound with the same Callback. Choosing a plan rebuilds
 * every row around the new checked index.
 */
package app.packages.ui2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.di3.Translator
import app.norvator.tv.norvator.model.packages.PackageData
import app.norvator.tv.norvator.model.packages.PackageDetailsModel
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.packages.ServicePlanModel
import java.util.Locale

class PackagesAdapter(
    private val plans: List<ServicePlan>,
    private val packageData: PackageData,
    private var langCode: String,
    private val translator: Translator,
    private val locale: Locale,
    private val callback: Callback,
    private val shouldShowTerms: Boolean,
    private val shouldShowPrivacy: Boolean
) : RecyclerView.Adapter<BaseViewHolder<*, *>>() {

    /**
     * Joins both holder listener interfaces so one object can serve every row type.
     */
    interface Callback : PlanViewHolder.PlanActions, PackagePlanViewHolder.PlanSelectListener

    private val items = ArrayList<ListItem<*>>()

    /**
     * Starts on the first plan flagged current; with none flagged, or no plans at all, it falls
     * back to 0.
     */
    private var checkIndex = plans.indexOfFirst { it.current == true }
        // else just check first
        .takeIf { it >= 0 } ?: 0


    init {
        rebuildItems(checkIndex)
    }

    private fun rebuildItems(checkedIndex: Int) {
        items.clear()

        // getOrNull yields null for an empty plan list, so the poster and details rows then carry
        // no selected plan.
        val selectedPlan = plans.getOrNull(checkedIndex)

        val packageDetailsModel = PackageDetailsModel(
            selectedPlan = selectedPlan,
            packageData = packageData
        )

        // view type 3: package poster
        items.add(
            ListItem(
                3,
                packageDetailsModel
            )
        )

        // view type 1: one item per plan
        plans.forEachIndexed { index, plan ->
            val isChecked = index == checkedIndex
            // Only the row at checkedIndex is checked; with three plans and index 1 the rows read
            // unchecked, checked, unchecked, between the poster at position 0 and the details at
            // position 4.
            val servicePlanModel = ServicePlanModel(plan, isChecked)
            items.add(ListItem(1, servicePlanModel))
        }

        // view type 2: details of the selected plan
        items.add(
            ListItem(
                2,
                packageDetailsModel
            )
        )

        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int) {
        // Generic types are erased at runtime, so the cast passes and each holder receives its
        // item together with the shared callback.
        @Suppress("UNCHECKED_CAST")
        (holder as? BaseViewHolder<ListItem<*>, Any?>)?.bind(items[position], callback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, *> =
        when (viewType) {
            1 -> PackagePlanViewHolder(
                parent,
                translator,
                locale,
                langCode
            )

            2 -> PlanViewHolder(
                parent,
                translator,
                langCode,
                shouldShowTerms,
                shouldShowPrivacy
            )

            3 -> PackagePosterViewHolder(
                parent,
                langCode
            )

            else -> throw IllegalArgumentException("Received unsupported viewType: $viewType")
        }

    /**
     * Keeps checkIndex in step with the rows; an out-of-range index leaves every plan unchecked
     * and the details without a plan.
     */
    fun selectPlan(index: Int) {
        checkIndex = index
        rebuildItems(index)
        notifyDataSetChanged()
    }
}
