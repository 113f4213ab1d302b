/*
 * Holds the UiNavigation subclasses that carry parameters for the screen they open. Each one
 * writes its fields to a Parcel in a fixed order, and its Parcel constructor reads them back in
 * that same order; its CREATOR, built with parcelableCreator, rebuilds it from that constructor.
 * The type is not parceled, since each subclass passes a fixed ComponentType. Nullable strings
 * come back as null, and non-null strings come back as "" when the parcel holds null. Data classes
 * compare by their constructor fields, while AssetsComponent defines equals and hashCode itself.
 */
package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel

import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod

/** A discovery page: component is the response's source, pageType the page name. */
data class DiscoveryComponent(
    val component: String?,
    val pageType: String
) : UiNavigation(ComponentType.DISCOVERY) {
    /**
     * Only another name for pageType, so nothing extra is parceled for it.
     */
    val discoveryName: String get() = pageType

    /**
     * Reads component, then pageType, the order writeToParcel writes them; a null pageType becomes
     * "".
     */
    constructor(source: Parcel) : this(source.readString(), source.readString() ?: "")

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(component)
        dest.writeString(pageType)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { DiscoveryComponent(it) }
    }
}

/**
 * libraryName and libraryRoot are non-null and read back as "" when the parcel holds null; source
 * and label may be null.
 */
data class LibraryComponent(
    val source: String?,
    val libraryName: String,
    val libraryRoot: String,
    val label: String?
) : UiNavigation(ComponentType.LIBRARY) {

    /**
     * The order must match writeToParcel: source, libraryName, libraryRoot, label.
     */
    constructor(source: Parcel) : this(
        source.readString(), source.readString() ?: "", source.readString() ?: "", source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(source)
        dest.writeString(libraryName)
        dest.writeString(libraryRoot)
        dest.writeString(label)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { LibraryComponent(it) }
    }
}

/**
 * A search screen. A preset query searches at once; otherwise a discovery page, if named, is shown
 * under the search field.
 */
data class SearchComponent(
    val source: String?,
    val query: String? = null,
    val outputFormat: String? = null,
    val assetId: String? = null,
    val discoveryPageName: String? = null
) : UiNavigation(ComponentType.SEARCH) {

    /** What the search is asked for in: a field search's label (a credit's role), else the component's source. */
    val category: String? get() = outputFormat ?: source

    /**
     * All five fields are nullable, so nulls survive the round trip unchanged.
     */
    constructor(source: Parcel) : this(
        source.readString(), source.readString(), source.readString(), source.readString(), source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(source)
        dest.writeString(query)
        dest.writeString(outputFormat)
        dest.writeString(assetId)
        dest.writeString(discoveryPageName)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { SearchComponent(it) }
    }
}

/**
 * Only id is non-null; the rest may be null.
 */
data class CollectionComponent(
    val id: String,
    val source: String?,
    val name: String?,
    val group: String?,
    val sort: String?,
    val label: String?,
    val initialGroup: String?
) : UiNavigation(ComponentType.COLLECTIONS) {

    /**
     * The order matches writeToParcel; a null id becomes "".
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "", source.readString(), source.readString(), source.readString(),
        source.readString(), source.readString(), source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(source)
        dest.writeString(name)
        dest.writeString(group)
        dest.writeString(sort)
        dest.writeString(label)
        dest.writeString(initialGroup)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { CollectionComponent(it) }
    }
}

/**
 * A list of assets: either the result of query, or the episodes of asset. imageType is the
 * AdapterImageType name for the list, kept as seeMoreOrientation.
 */
class AssetsComponent(
    val source: String? = null,
    val name: String? = null,
    val group: String? = null,
    val sort: String? = null,
    val query: String? = null,
    val label: String? = null,
    val asset: ShortAsset? = null,
    imageType: String? = null
) : UiNavigation(ComponentType.ASSETS) {

    /**
     * Kept under a different name than its constructor parameter and not a constructor property,
     * so equals and hashCode below list it explicitly.
     */
    val seeMoreOrientation: String? = imageType

    /**
     * Takes label and asset from the series asset; source, name, group, sort, query and imageType
     * stay null.
     */
    constructor(asset: ShortSeriesVod) : this(label = asset.label, asset = asset)

    /**
     * Reads six strings, then the asset with ShortAsset's class loader, then the image type,
     * mirroring writeToParcel.
     */
    constructor(source: Parcel) : this(
        source.readString(), source.readString(), source.readString(), source.readString(),
        source.readString(), source.readString(), source.readValue(ShortAsset::class.java.classLoader) as ShortAsset?,
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(source)
        dest.writeString(name)
        dest.writeString(group)
        dest.writeString(sort)
        dest.writeString(query)
        dest.writeString(label)
        // writeValue stores the asset's type with it so readValue can rebuild it; it throws for a
        // value Parcel cannot write.
        dest.writeValue(asset)
        dest.writeString(seeMoreOrientation)
    }

    /**
     * Equal when all eight values match, so two lists built from the same series are equal only if
     * their assets are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AssetsComponent) return false
        return source == other.source && name == other.name && group == other.group &&
            sort == other.sort && query == other.query && label == other.label &&
            asset == other.asset && seeMoreOrientation == other.seeMoreOrientation
    }

    /**
     * Hashes the same values equals compares, so equal components share a hash.
     */
    override fun hashCode(): Int =
        listOf(source, name, group, sort, query, label, asset, seeMoreOrientation).hashCode()

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { AssetsComponent(it) }
    }
}

/** A recordings library: name is the library to load, root the group whose children are shown. */
abstract class PvrComponent(type: ComponentType) : UiNavigation(type) {
    abstract val name: String
    abstract val root: String?
}

/**
 * name, label and source are non-null and read back as "" from a null parcel entry; root may be
 * null.
 */
data class NpvrComponent(
    override val name: String,
    val label: String,
    val source: String,
    override val root: String?
) : PvrComponent(ComponentType.NPVR) {

    /**
     * The order matches writeToParcel: name, label, source, root.
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "", source.readString() ?: "", source.readString() ?: "", source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(label)
        dest.writeString(source)
        dest.writeString(root)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { NpvrComponent(it) }
    }
}
