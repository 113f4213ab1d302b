/*
 * Describes one broadcast programme that Gson fills from JSON and that moves between Android
 * components as a Parcelable. Gson maps the annotated fields by their serialized names, and maps
 * startTime, endTime and stationId by their own field names. The parcel constructor must read
 * values in exactly the order writeToParcel writes them, and genre is not among those values.
 * Identity rests on locId alone, so two programmes with the same locId are equal whatever their
 * other fields hold.
 */
package app.norvator.tv.norvator.model.program

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Program : Parcelable {

    @SerializedName("locId")
    var locId = ""

    @SerializedName("title")
    var title = ""

    @SerializedName("description")
    var description = ""

    @SerializedName("age")
    var minimumAge = -1

    @SerializedName("flags")
    var flags = -1L

    @SerializedName("genre")
    var genre = emptyList<Int>()

    @SerializedName("cover")
    var cover = ""

    @SerializedName("sg")
    var stationGroup = -1

    @SerializedName("channelname")
    var channelName = ""

    /**
     * ID of the TV series.
     */
    @SerializedName("seriesId")
    var seriesId = -1

    /**
     * TV series season number.
     */
    @SerializedName("seasonNo")
    var seasonNumber = -1

    /**
     * TV series episode number.
     */
    @SerializedName("episodeNo")
    var episodeNumber = -1

    @Transient
    var genres = ""

    var startTime = -1L

    var endTime = -1L

    var stationId = -1L

    @SerializedName("pgCategories")
    var pgCategories = 0

    /**
     * Takes the difference of the two times in their own unit; for example, start 1000 and end
     * 4000 give 3000, and the defaults of -1 give 0.
     */
    val duration: Long
        get() { return endTime - startTime }

    constructor()

    constructor(parcel: Parcel) {
        // Each read must match the type and position of its write in writeToParcel, and a missing
        // string falls back to empty.
        locId = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        description = parcel.readString() ?: ""
        minimumAge = parcel.readInt()
        flags = parcel.readLong()
        cover = parcel.readString() ?: ""
        stationGroup = parcel.readInt()
        channelName = parcel.readString() ?: ""
        seriesId = parcel.readInt()
        seasonNumber = parcel.readInt()
        episodeNumber = parcel.readInt()
        genres = parcel.readString() ?: ""
        startTime = parcel.readLong()
        endTime = parcel.readLong()
        stationId = parcel.readLong()
        pgCategories = parcel.readInt()
    }

    /**
     * Creates a [Program] with only its id, title and channel name set.
     */
    constructor(locId: String, title: String, channelName: String) {
        this.locId = locId
        this.channelName = channelName
        this.title = title
    }

    /**
     * Compares locId only, so hashCode below must hash the same field to keep hash sets and maps
     * consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Program) {
            return false
        }
        if (locId == other.locId) {
            return true
        }
        return false
    }

    override fun hashCode() = locId.hashCode()

    override fun toString() = "Program { title=$title, locId=$locId }"

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(locId)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeInt(minimumAge)
        // this.flags is needed because the parameter named flags hides the property.
        parcel.writeLong(this.flags)
        parcel.writeString(cover)
        parcel.writeInt(stationGroup)
        parcel.writeString(channelName)
        parcel.writeInt(seriesId)
        parcel.writeInt(seasonNumber)
        parcel.writeInt(episodeNumber)
        parcel.writeString(genres)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeLong(stationId)
        parcel.writeInt(pgCategories)
    }

    companion object CREATOR : Parcelable.Creator<Program> {
        override fun createFromParcel(parcel: Parcel) = Program(parcel)

        override fun newArray(size: Int) = arrayOfNulls<Program>(size)
    }
}
