/*
 * Binds the header row of a package: a landscape image sized to the poster width and the package
 * name in langCode. The image comes from the selected plan when that plan has one, and otherwise
 * from the package.
 */
package app.packages.ui2

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.norvator.tv.norvator.model.packages.PackageDetailsModel
import app.ui.ScreenUtils
import app.ui.imageoverlay.Orientation
import app.ui.imageoverlay.buildOrientedUrl
import app.ui.imageoverlay.inflate
import app.ui.imageoverlay.setHeightPercentOfScreen
import app.auth.xml.firstForLanguage
import app.util.isTabletLandscape
import ds.glide.loadImageWithBuilder
import nl.wellaria.vlaanderen.R

class PackagePosterViewHolder(parent: ViewGroup, private val langCode: String) :
    BaseViewHolder<ListItem<PackageDetailsModel>, Any>(parent.inflate(R.layout.package_poster_item)) {

    private val packageImageView: ImageView = itemView.findViewById<ImageView>(R.id.package_image)!!
    private val packageTitleView: TextView = itemView.findViewById<TextView>(R.id.package_title)!!

    /**
     * Computed once per holder, so later changes to the screen size do not reach an existing
     * holder.
     */
    private val posterWidth = ScreenUtils.posterWidth(context)

    override fun bind(
        itemData: ListItem<PackageDetailsModel>,
        callback: Any?,
        payloads: List<Bundle>?
    ) {

        val model = itemData.data

        // The selected plan's image takes precedence over the package image
        val imageUrl = model.selectedPlan?.imageUrl ?: model.packageData.imageUrl

        // The oriented URL is built for landscape at posterWidth. When neither the plan nor the
        // package has an image, null is passed to the loader.
        packageImageView.loadImageWithBuilder(imageUrl?.buildOrientedUrl(Orientation.LANDSCAPE, posterWidth))

        // On a tablet in landscape the image height is set to half the screen. All other cases
        // pass 0f.
        packageImageView.setHeightPercentOfScreen(if (packageImageView.context.isTabletLandscape()) 0.5f else 0f)

        // The text is null when packageName is null.
        packageTitleView.text = model.packageData.packageName?.firstForLanguage(langCode)?.text
    }

    companion object
}
