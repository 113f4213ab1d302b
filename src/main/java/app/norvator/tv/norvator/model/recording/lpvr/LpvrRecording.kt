/*
 * Turns a Program and its Channel into a flat recording record that Gson maps by the named JSON
 * keys and Android passes in a Parcel. The four-argument constructor copies title, times,
 * description and age from the program and trims its cover, then takes title, icon, station id and
 * the adult flag from the channel; the two-argument form sets isWatched to false and stopmarker to
 * 0. writeToParcel and the Parcel constructor must list fields in the same order, so a new field
 * has to go at the same position in both.
 */
package app.norvator.tv.norvator.model.recording.lpvr

import android.os.Parcel
import android.os.Parcelable
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.stopmarker.StopMarker
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlin.jvm.JvmField

/**
 * Representation of a recording from LPVR through Program/Channel models
 */
class LpvrRecording() : StopMarker(), Parcelable, Serializable {

    @SerializedName("channelTitle")
    var channelTitle = ""
    /**
     * Start and end stay at -1 unless a constructor or the JSON sets them.
     */
    @SerializedName("start")
    var startTime: Long = -1
    @SerializedName("end")
    var endTime: Long = -1
    @SerializedName("description")
    var description = ""
    @SerializedName("thumb")
    var thumb = ""
    @SerializedName("title")
    var title = ""

    @SerializedName("age")
    var age = -1
    @SerializedName("stopmarker")
    var stopmarker: Long = -1L
    @SerializedName("langStationId")
    var langStationId: Long = -1L
    var channelIconUrl: String = ""

    @SerializedName("isAdultChannel")
    var isAdult: Boolean = false
    @SerializedName("isWatched")
    var isWatched: Boolean = false

    // Keeps only the part of the cover after "iphone/"
    private fun concatProgramCover(cover: String): String {
        val splitStr = cover.split("iphone/")
        // For example "img/iphone/a.jpg" gives "a.jpg"; a cover without the marker, or with it
        // more than once, is returned unchanged.
        return if (splitStr.size == 2) splitStr[1] else cover
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(channelTitle)
        dest.writeLong(startTime)
        dest.writeLong(endTime)
        dest.writeString(description)
        dest.writeString(thumb)
        dest.writeString(title)
        dest.writeInt(age)
        dest.writeByte(if (isAdult) 1 else 0)
        dest.writeByte(if (isWatched) 1 else 0)
        dest.writeLong(stopmarker)

        // Channel icon and station id are written last, after the stop marker, and the Parcel
        // constructor reads them in that same place.
        dest.writeString(channelIconUrl)
        dest.writeLong(langStationId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Serialization of server model from Program & Channel.
     *
     * @param program Program
     * @param channel Channel
     */
    constructor(program: Program, channel: Channel) : this(program, channel, false, 0L)

    /**
     * Serialization of server model from Program & Channel.
     *
     * @param program Program
     * @param channel Channel
     * @param isWatched is watched/stoppedAt
     * @param stopmarker Stopmarker
     */
    constructor(program: Program, channel: Channel, isWatched: Boolean, stopmarker: Long) : this() {
        this.channelTitle = channel.title
        this.title = program.title
        this.startTime = program.startTime
        this.endTime = program.endTime
        this.description = program.description
        this.thumb = concatProgramCover(program.cover)
        this.age = program.minimumAge
        // Flag 256 marks an adult channel
        this.isAdult = (channel.flags and 256L != 0L)
        this.isWatched = isWatched
        this.stopmarker = stopmarker

        this.channelIconUrl = channel.iconUrl
        this.langStationId = channel.langStationId
    }

    constructor(source: Parcel) : this() {
        this.channelTitle = source.readString() ?: ""
        this.startTime = source.readLong()
        this.endTime = source.readLong()
        this.description = source.readString() ?: ""
        this.thumb = source.readString() ?: ""
        this.title = source.readString() ?: ""
        this.age = source.readInt()
        this.isAdult = source.readByte() != 0.toByte()
        this.isWatched = source.readByte() != 0.toByte()
        this.stopmarker = source.readLong()

        this.channelIconUrl = source.readString() ?: ""
        this.langStationId = source.readLong()
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by that name when
         * recreating the object from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LpvrRecording> = object : Parcelable.Creator<LpvrRecording> {
            override fun createFromParcel(source: Parcel): LpvrRecording {
                return LpvrRecording(source)
            }

            override fun newArray(size: Int): Array<LpvrRecording?> {
                return arrayOfNulls(size)
            }
        }
    }

}
