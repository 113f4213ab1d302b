package app.norvator.tv.norvator.model.tvapi.components

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.QueryParams

/** A filter of a screen: its title and label as shown, and the query it loads. */
abstract class FilterComponent(
    open val title: String?,
    open val label: String?,
    open val query: String?
) : Parcelable {
    override fun describeContents() = 0
}

/** A filter of a library or collection screen: one collection row, shown as a grid. */
data class LibraryFilterComponent(
    override val title: String?,
    override val label: String?,
    override val query: String?,
    val queryParams: QueryParams?,
    val imageType: AdapterImageType
) : FilterComponent(title, label, query) {

    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(QueryParams::class.java.classLoader) as QueryParams?,
        AdapterImageType.valueOf(source.readString() ?: "")
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(label)
        writeString(query)
        writeValue(queryParams)
        writeString(imageType.name)
    }

    companion object {
        @JvmField
        val CREATOR = parcelableCreator { LibraryFilterComponent(it) }
    }
}
