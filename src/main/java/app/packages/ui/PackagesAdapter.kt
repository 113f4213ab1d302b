/*
 * Shows a fixed list of PackagesModel items, one PackageViewHolder per row, and every row shares
 * one click listener and the adapter's current language code.
 */
package app.packages.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.auth.xml.tagCurrentPackages
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.packages.PackagesModel

class PackagesAdapter(
    private val packages: List<PackagesModel>,
    private var langCode: String,
    private val clickListener: OnPackageClickListener,
) : RecyclerView.Adapter<PackageViewHolder>() {

    override fun getItemCount() = packages.size

    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        return holder.bind(packages[position], langCode)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder {
        return PackageViewHolder(parent, clickListener)
    }

    interface OnPackageClickListener {
        fun onPackageClick(packageModel: PackagesModel)
    }

    fun updateLanguage(
        langCode: String,
        assetLabels: AssetLabelsRules,
    ) {
        // Rows read langCode only in bind, so the notifyDataSetChanged below is needed to redraw
        // the visible rows in the new language and with the tags reapplied.
        this.langCode = langCode
        packages.tagCurrentPackages(assetLabels)
        notifyDataSetChanged()
    }

}
