/*
 * Holds a priced VOD offer with a validity window, parsed from JSON by Gson and passed between
 * Android components as a Parcelable.
 */
package app.norvator.tv.norvator.model.vod

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Deal() : Parcelable {
    @SerializedName("n")
    var name: String = ""
    @SerializedName("o")
    var offer: Int = 0
    @SerializedName("p")
    var price: Int = 0
    @SerializedName("s")
    var startTime: Long = 0L
    @SerializedName("e")
    var endTime: Long = 0L

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other corrupts the values.
     */
    constructor(source: Parcel) : this() {
        // A null string read back becomes empty, so name stays non-null.
        name = source.readString() ?: ""
        offer = source.readInt()
        price = source.readInt()
        startTime = source.readLong()
        endTime = source.readLong()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeInt(offer)
        writeInt(price)
        writeLong(startTime)
        writeLong(endTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Deal> = object : Parcelable.Creator<Deal> {
            override fun createFromParcel(source: Parcel): Deal = Deal(source)
            override fun newArray(size: Int): Array<Deal?> = arrayOfNulls(size)
        }
    }
}
