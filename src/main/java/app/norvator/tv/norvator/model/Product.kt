/*
 * Product record that Gson fills from JSON keys and that crosses Android component boundaries as a
 * Parcelable. Parcel order is name, id, offers, price, description, upsellable, owned, and the two
 * sides must agree.
 */
package app.norvator.tv.norvator.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Product() : Parcelable {

    @SerializedName("name")
    var name: String = ""

    @SerializedName("id")
    var id: String = ""

    @SerializedName("desc")
    var description: String = ""

    @SerializedName("offers")
    var offers: Long = 0

    @SerializedName("price")
    var price: Long = 0

    @SerializedName("upsellable")
    var upsellable: Boolean = false

    @SerializedName("owned")
    var owned: Boolean = false

    /**
     * Reads fields in exactly the order writeToParcel writes them, so description comes after
     * price here. A null string becomes "".
     */
    constructor(source: Parcel) : this() {
        name = source.readString() ?: ""
        id = source.readString() ?: ""
        offers = source.readLong()
        price = source.readLong()
        description = source.readString() ?: ""
        // Any non-zero byte reads as true, matching the 1/0 bytes written below.
        upsellable = source.readByte() != 0.toByte()
        owned = source.readByte() != 0.toByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(id)
        writeLong(offers)
        writeLong(price)
        writeString(description)
        writeByte((if (upsellable) 1 else 0).toByte())
        writeByte((if (owned) 1 else 0).toByte())
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Product> = object : Parcelable.Creator<Product> {
            override fun createFromParcel(source: Parcel): Product = Product(source)
            override fun newArray(size: Int): Array<Product?> = arrayOfNulls(size)
        }
    }
}
