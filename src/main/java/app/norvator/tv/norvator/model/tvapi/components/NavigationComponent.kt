package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ShortNav

/**
 * An entry of the app's navigation: a bottom tab, a top item under a tab, or a screen opened from
 * a navigation asset. mainComponent says what it opens.
 */
abstract class NavigationComponent(
    open val id: String,
    open val title: String,
    open var label: String?,
    open val icon: String?,
    open var mainComponent: UiNavigation,
    open val topComponents: List<NavigationComponent>,
    open val location: ComponentLocation,
    open var translatedLabel: String?
) : Parcelable {

    /** The top items offered in the menu: all but the top-right ones, which show as icons. */
    val menuComponents: List<NavigationComponent>
        get() = topComponents.filter { it.location != ComponentLocation.TOP_RIGHT }

    /**
     * True for an entry shown inside another component (middle location): it stacks on the
     * current screen instead of replacing the current top one.
     */
    val hasParentComponent: Boolean
        get() = location == ComponentLocation.MIDDLE

    /** Identifies the entry together with where it shows, for example "inbox:MIDDLE". */
    val idAndLocation: String
        get() = "$id:${location.name}"

    override fun describeContents() = 0
}

/** A bottom navigation tab with the top items that belong to it. */
class BottomComponent(
    id: String,
    title: String,
    label: String?,
    icon: String?,
    mainComponent: UiNavigation,
    topComponents: List<NavigationComponent> = listOf()
) : NavigationComponent(id, title, label, icon, mainComponent, topComponents, ComponentLocation.BOTTOM, null) {

    /** A tab that only shows the given search. */
    constructor(searchComponent: SearchComponent) : this("", "", null, null, searchComponent)

    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString(),
        source.readString(),
        readMainComponentFromParcel(source),
        ArrayList<NavigationComponent>().apply { source.readList(this, NavigationComponent::class.java.classLoader) }
    ) {
        translatedLabel = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
        writeString(label)
        writeString(icon)
        writeParcelable(mainComponent, 0)
        writeList(topComponents)
        writeString(translatedLabel)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BottomComponent) return false
        return id == other.id && title == other.title && label == other.label && icon == other.icon &&
            mainComponent == other.mainComponent && topComponents == other.topComponents &&
            translatedLabel == other.translatedLabel
    }

    override fun hashCode(): Int = listOf(id, title, label, icon, mainComponent, topComponents, translatedLabel).hashCode()

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { BottomComponent(it) }
    }
}

/**
 * A screen opened from a navigation asset or a row, shown in the middle of the screen. navParams
 * and internalTitle come from the navigation asset.
 */
class NavComponent(
    componentId: String,
    title: String,
    label: String?,
    val navParams: String?,
    navigationComponent: UiNavigation,
    val internalTitle: String? = null
) : NavigationComponent(componentId, title, label, null, navigationComponent, listOf(), ComponentLocation.MIDDLE, null) {

    constructor(componentId: String, navAsset: ShortNav, navigationComponent: UiNavigation) : this(
        componentId, navAsset.title, navAsset.label, null, navigationComponent, navAsset.internalTitle
    )

    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString(),
        source.readString(),
        readMainComponentFromParcel(source),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
        writeString(label)
        writeString(navParams)
        writeParcelable(mainComponent, 0)
        writeString(internalTitle)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NavComponent) return false
        return id == other.id && title == other.title && label == other.label && navParams == other.navParams &&
            mainComponent == other.mainComponent && internalTitle == other.internalTitle
    }

    override fun hashCode(): Int = listOf(id, title, label, navParams, mainComponent, internalTitle).hashCode()

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { NavComponent(it) }
    }
}

/** A full-screen page; id is the name of its SingleComponentType. */
data class FullscreenComponent(val id: String)
