/*
 * Holds a default and a brand color as packed color ints, both 0 unless given, and makes them
 * Parcelable through the CREATOR companion.
 */
package app.norvator.tv.norvator.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt

// @formatter:off
data class BrandingColor(
        @ColorInt var default: Int = 0,
        @ColorInt var brand: Int = 0) :
        Parcelable {
    /**
     * Reads default then brand, mirroring the write order in writeToParcel; changing one order
     * without the other swaps the two colors.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(default)
        parcel.writeInt(brand)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<BrandingColor> {
        override fun createFromParcel(parcel: Parcel) = BrandingColor(parcel)
        override fun newArray(size: Int): Array<BrandingColor?> = arrayOfNulls(size)
    }
}
// @formatter:on
