/*
 * Binds one package to a row inflated from mini_package_item, showing a darkened portrait poster,
 * a tag label, and title, description and price text in the given language code. Clicking the row
 * passes the bound PackagesModel to the adapter's click listener.
 */
package app.packages.ui

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.xml.firstForLanguage
import app.norvator.tv.norvator.model.packages.PackagesModel
import app.norvator.tv.norvator.tvapi.library.collection.setLabel
import glide.DarkenTransformation
import app.ui.imageoverlay.Orientation
import app.ui.imageoverlay.buildOrientedUrl
import app.ui.imageoverlay.inflate
import app.ui.imageoverlay.loadImage
import nl.wellaria.vlaanderen.R

class PackageViewHolder(
    parent: ViewGroup,
    private val clickListener: PackagesAdapter.OnPackageClickListener,
) : RecyclerView.ViewHolder(
    parent.inflate(R.layout.mini_package_item)
) {

    /**
     * Each view is looked up once, when the holder is created, and the !! makes construction fail
     * at once if the layout lacks any of these ids.
     */
    private val image: ImageView = itemView.findViewById<ImageView>(R.id.package_image)!!
    private val packageTitle: TextView = itemView.findViewById<TextView>(R.id.title)!!
    private val packageDescription: TextView = itemView.findViewById<TextView>(R.id.subtitle)!!
    private val price: TextView = itemView.findViewById<TextView>(R.id.price)!!
    private val tag: TextView = itemView.findViewById<TextView>(R.id.tag)!!

    fun bind(
        packagesModel: PackagesModel,
        langCode: String,
    ) {
        val packageData = packagesModel.packageData
        image.loadImage(
            {
                // A null imageUrl gives null here instead of a URL; otherwise the URL is sized for
                // a portrait poster POSTER_WIDTH wide.
                packageData.imageUrl?.buildOrientedUrl(orientation = Orientation.PORTRAIT, width = POSTER_WIDTH)
            },
            builder = {
                transform(DarkenTransformation())
            }
        )
        tag.setLabel(packagesModel.tag)
        // A null anywhere along the chain sets the text to null, which the TextView shows as
        // empty.
        packageTitle.text = packageData.packageName?.firstForLanguage(langCode)?.text
        packageDescription.text =
            packageData.serviceDescription?.firstForLanguage(langCode)?.text
        price.text = packageData.price?.firstForLanguage(langCode)?.text
        // The listener is set again on every bind, so a recycled row reports the model it now
        // shows.
        itemView.setOnClickListener { clickListener.onPackageClick(packagesModel) }
    }

    companion object {
        private const val POSTER_WIDTH = 208
    }
}
