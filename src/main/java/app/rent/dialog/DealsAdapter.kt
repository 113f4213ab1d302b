/*
 * Backs the deal selection list with a RecyclerView adapter. It wraps each deal in a DealModel and
 * keeps exactly one deal checked. The adapter builds holders and binds items[position] to them.
 * selectDeal rebuilds the list from the original deals and diffs it against the current items so
 * that only changed rows are redrawn. getCheckedDeal reads the current choice back.
 */
package app.rent.dialog

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.di3.TranslationService
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.AssetOwner

class DealsAdapter(
    private val deals: List<AssetDeal>,
    private val owner: AssetOwner?,
    private val translator: TranslationService,
    private val appName: String,
    private val callback: DealClickListener,
) : RecyclerView.Adapter<DealViewHolder> () {

    fun interface DealClickListener {
        fun onDealClick(deal: AssetDeal)
    }

    // The cheapest deal starts out checked
    private var items: ArrayList<DealModel> = ArrayList(deals.map { deal ->
        DealModel(deal, deal==deals.minWithOrNull(compareBy<AssetDeal> { it.getPriceOrZero() }))
    })

    /**
     * Used when picking the first checked deal: a null price counts as 0. For prices 300, null and
     * 200, the null-priced deal starts checked.
     */
    private fun AssetDeal.getPriceOrZero() : Int {
        return this.price ?: 0
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns the first checked deal, or null when the list is empty.
     */
    fun getCheckedDeal(): AssetDeal? {
        return items.firstOrNull { it.isChecked }?.deal
    }

    override fun onBindViewHolder(holder: DealViewHolder, position: Int) {
        holder.bind(items[position], callback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealViewHolder {
        return DealViewHolder(parent, translator, appName, owner)
    }

    /**
     * Checks each deal equal to selectedDeal. The diff is calculated against the current items and
     * dispatched before they are replaced. For example, moving the check from row 0 to row 2
     * updates just those two rows.
     */
    fun selectDeal(selectedDeal: AssetDeal) {
        val newItems = ArrayList(deals.map { DealModel(it, it==selectedDeal) })
        val result = DiffUtil.calculateDiff(DealsDiffCallback(newItems, items))
        result.dispatchUpdatesTo(this)
        items = newItems
    }

    class DealsDiffCallback(private val newItem: ArrayList<DealModel>, private val oldItem: ArrayList<DealModel>) :
        DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldItem.size

        override fun getNewListSize(): Int = newItem.size

        /**
         * Rows are matched by price alone, and a row with no price matches another row with no
         * price.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            newItem.getOrNull(newItemPosition)?.deal?.price == oldItem.getOrNull(oldItemPosition)?.deal?.price

        /**
         * A matched row is redrawn when its check state, price or name differs.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldItem.getOrNull(oldItemPosition)
            val new = newItem.getOrNull(newItemPosition)
            return new?.isChecked == old?.isChecked &&
                    new?.deal?.price == old?.deal?.price &&
                    new?.deal?.name == old?.deal?.name
        }
    }

}
