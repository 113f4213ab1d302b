/*
 * Holds the recording duration limit and the feature bits that Gson reads, and carries them
 * through a Parcel as a long followed by an int.
 */
package app.norvator.tv.norvator.model.recording

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class AllRecordingsSettings() : Parcelable {

    companion object {
        /**
         * Bit masks over features: the low bit stands for trickplay and the next bit for series.
         */
        private const val hasTrickplay = 0b01
        const val hasSeries = 0b10

        @JvmField
        val CREATOR: Parcelable.Creator<AllRecordingsSettings> = object : Parcelable.Creator<AllRecordingsSettings> {
            override fun createFromParcel(source: Parcel): AllRecordingsSettings = AllRecordingsSettings(source)
            override fun newArray(size: Int): Array<AllRecordingsSettings?> = arrayOfNulls(size)
        }
    }

    /**
     * In seconds
     */
    @SerializedName("durationLimitInSeconds")
    var durationLimitInSeconds = -1L

    @SerializedName("features")
    var features: Int = 0

    /**
     * Kotlin's infix and binds tighter than !=, so this tests the masked bit; features 3 enables
     * both features, and 2 enables only series.
     */
    fun seriesEnabled(): Boolean {
        return features and hasSeries != 0
    }

    fun trickPlayEnabled(): Boolean {
        return features and hasTrickplay != 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(durationLimitInSeconds)
        writeInt(features)
    }

    /**
     * Reads in the same order that writeToParcel writes.
     */
    constructor(source: Parcel) : this() {
        durationLimitInSeconds = source.readLong()
        features = source.readInt()
    }
}
