/*
 * Holds one recorded series, read by Gson from short JSON keys and passed between Android
 * components as a Parcelable. The Parcel constructor must read fields in the same order
 * writeToParcel writes them: id, title, cover, stationId, the unwatched flag, episodesCount, then
 * firstRecordingId. copy() builds a separate instance with the same values.
 */
package app.norvator.tv.norvator.model.recording

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.Copyable
import com.google.gson.annotations.SerializedName

/**
 * Only id is in the primary constructor, so the generated equals, hashCode and toString use id
 * alone; two series with the same id compare equal even when their titles differ.
 */
data class SeriesRecording(@SerializedName("i") val id: Int) : Copyable<SeriesRecording>, Parcelable {

    @SerializedName("t")
    var title = ""
    @SerializedName("c")
    var cover = ""
    var stationId: Long = 0
    var hasUnwatchedEpisodes = false
    var episodesCount = 0
    var firstRecordingId: String? = null

    constructor(parcel: Parcel) : this(parcel.readInt()) {
        title = parcel.readString() ?: ""
        cover = parcel.readString() ?: ""
        stationId = parcel.readLong()
        // One byte carries the flag: 1 is written for true and 0 for false, and any nonzero byte
        // reads back as true.
        hasUnwatchedEpisodes = parcel.readByte() != 0.toByte()
        episodesCount = parcel.readInt()
        firstRecordingId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(cover)
        parcel.writeLong(stationId)
        parcel.writeByte(if (hasUnwatchedEpisodes) 1 else 0)
        parcel.writeInt(episodesCount)
        parcel.writeString(firstRecordingId ?: "")
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun copy(): SeriesRecording {
        val recording = SeriesRecording(id)
        recording.cover = cover
        recording.episodesCount = episodesCount
        recording.hasUnwatchedEpisodes = hasUnwatchedEpisodes
        recording.stationId = stationId
        recording.title = title
        recording.firstRecordingId = firstRecordingId
        return recording
    }

    override fun copyValues(original: SeriesRecording) {
        TODO()
    }

    companion object CREATOR : Parcelable.Creator<SeriesRecording> {
        override fun createFromParcel(parcel: Parcel): SeriesRecording {
            return SeriesRecording(parcel)
        }

        override fun newArray(size: Int): Array<SeriesRecording?> {
            return arrayOfNulls(size)
        }
    }

}
