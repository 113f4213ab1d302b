/*
 * Defines a navigation component that sits at the top location by default and can be written to
 * and rebuilt from an Android Parcel. writeToParcel writes the fields, the secondary constructor
 * reads them back in the same order, and CREATOR gives that constructor to the platform when a
 * parcel is unpacked. equals and hashCode both cover all eight constructor fields, so instances
 * with equal fields act as the same value in sets, maps and list comparisons.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.tvapi.ComponentLocation

data class TopComponent(
    override val id: String,
    override val title: String,
    override var label: String?,
    override val icon: String?,
    override var mainComponent: UiNavigation,
    override val topComponents: List<NavigationComponent> = listOf(),
    override val location: ComponentLocation = ComponentLocation.TOP,
    override var translatedLabel: String? = null
) : NavigationComponent(id, title, label, icon, mainComponent, topComponents, location, translatedLabel), Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly. A null id or title becomes an empty string,
     * and a null location string reaches valueOf as an empty string, which throws.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString(),
        source.readString(),
        readMainComponentFromParcel(source),
        ArrayList<NavigationComponent>().apply { source.readList(this, NavigationComponent::class.java.classLoader) },
        ComponentLocation.valueOf(source.readString() ?: ""),
        source.readString()
    )

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TopComponent) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (label != other.label) return false
        if (icon != other.icon) return false
        if (mainComponent != other.mainComponent) return false
        if (topComponents != other.topComponents) return false
        if (location != other.location) return false
        if (translatedLabel != other.translatedLabel) return false

        return true
    }

    /**
     * Folds in the same fields that equals compares, multiplying by 31 at each step, so equal
     * instances get equal hashes; a null label, icon or translatedLabel adds 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + mainComponent.hashCode()
        result = 31 * result + topComponents.hashCode()
        result = 31 * result + location.hashCode()
        result = 31 * result + (translatedLabel?.hashCode() ?: 0)
        return result
    }

    /**
     * Location is written in its string form, which the constructor gives to valueOf, so that form
     * must match a constant name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
        writeString(label)
        writeString(icon)
        writeParcelable(mainComponent, 0)
        writeList(topComponents)
        // Changing this to a number or an ordinal would break the constructor's valueOf read.
        writeString(location.toString())
        writeString(translatedLabel)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopComponent> = object : Parcelable.Creator<TopComponent> {
            override fun createFromParcel(source: Parcel): TopComponent = TopComponent(source)
            override fun newArray(size: Int): Array<TopComponent?> = arrayOfNulls(size)
        }
    }
}
