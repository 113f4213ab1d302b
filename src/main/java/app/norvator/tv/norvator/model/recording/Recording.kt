/*
 * Describes one recording interval on a station, read by Gson and passed as a Parcelable.
 */
package app.norvator.tv.norvator.model.recording

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy use only langStationId and startTime; equality
 * ignores endTime, flag and seriesId, and copy resets them to -1.
 */
data class Recording(
        @SerializedName("stationId")
        val langStationId: Long,
        @SerializedName("startTime")
        val startTime: Long
) : Parcelable {

    @SerializedName("endTime")
    var endTime: Long = -1L

    @SerializedName("flag")
    var flag: Int = -1

    @SerializedName("s")
    var seriesId: Int = -1

    /**
     * The two constructor arguments are read first, matching the first two writes in
     * writeToParcel.
     */
    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readLong()) {
        endTime = parcel.readLong()
        flag = parcel.readInt()
        seriesId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(langStationId)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeInt(flag)
        parcel.writeInt(seriesId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Recording> {
        override fun createFromParcel(parcel: Parcel) = Recording(parcel)

        override fun newArray(size: Int) = arrayOfNulls<Recording>(size)
    }
}
