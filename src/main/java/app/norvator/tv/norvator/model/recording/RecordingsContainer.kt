/*
 * Holds recording intervals and series recordings together with their limits and a generation
 * number, filled by Gson from JSON and passed as a Parcelable. copy gives a container whose lists
 * can be changed without touching the source. The parcel constructor restores fields in the order
 * writeToParcel writes them.
 */
package app.norvator.tv.norvator.model.recording

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.model.Copyable

import com.google.gson.annotations.SerializedName

import java.util.concurrent.TimeUnit

class RecordingsContainer() : Copyable<RecordingsContainer>, Parcelable {

    @SerializedName("overlapLimit")
    var overlapLimit = -1

    @SerializedName("expirationTime")
    var expirationTime = -1

    @SerializedName("durationLimit")
    var durationLimit = -1L

    @SerializedName("stationIntervals")
    var recordings = mutableListOf<Recording>()

    @SerializedName("series")
    var series = mutableListOf<SeriesRecording>()

    @SerializedName("npvrGen")
    var npvrGen = 0

    /**
     * Treats expirationTime as a count of days; the multiplication widens the Int to Long, so 7
     * gives 604800000 and the default -1 gives -86400000.
     */
    val expirationTimeInMilliseconds
        get() = expirationTime * TimeUnit.DAYS.toMillis(1)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(overlapLimit)
        writeInt(expirationTime)
        writeLong(durationLimit)
        writeList(recordings)
        writeList(series)
        writeInt(npvrGen)
    }

    override fun copy(): RecordingsContainer {
        return RecordingsContainer().apply {
            overlapLimit = this@RecordingsContainer.overlapLimit
            expirationTime = this@RecordingsContainer.expirationTime
            durationLimit = this@RecordingsContainer.durationLimit
            // A new list holding the same Recording objects, so adding or removing entries leaves
            // the source alone, but the entries themselves are shared.
            recordings = mutableListOf<Recording>().apply { addAll(this@RecordingsContainer.recordings) }
            series = mutableListOf<SeriesRecording>().apply {
                // Each series entry is copied through its own copy method instead of being shared.
                this@RecordingsContainer.series.forEach { add(it.copy()) }
            }
            npvrGen = this@RecordingsContainer.npvrGen
        }
    }

    override fun copyValues(original: RecordingsContainer) {
        throw NotImplementedError()
    }

    constructor(source: Parcel) : this() {
        overlapLimit = source.readInt()
        expirationTime = source.readInt()
        durationLimit = source.readLong()
        // readList appends to the empty lists created by the field initializers and uses each
        // element class's loader to rebuild the entries.
        source.readList(recordings, Recording::class.java.classLoader)
        source.readList(series, SeriesRecording::class.java.classLoader)
        npvrGen = source.readInt()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordingsContainer> = object : Parcelable.Creator<RecordingsContainer> {
            override fun createFromParcel(source: Parcel): RecordingsContainer = RecordingsContainer(source)
            override fun newArray(size: Int): Array<RecordingsContainer?> = arrayOfNulls(size)
        }
    }
}
