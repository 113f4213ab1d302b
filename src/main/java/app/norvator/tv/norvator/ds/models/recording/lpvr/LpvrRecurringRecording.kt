/*
 * Holds one recurring recording: channel title, start time, duration, repeat interval and channel
 * icon URL. It can be filled from JSON by the Gson field names, from a Parcel, or from a program
 * and its channel. The Parcel constructor and writeToParcel must keep the same field order.
 */
package app.norvator.tv.norvator.ds.models.recording.lpvr

import android.os.Parcel
import android.os.Parcelable

import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

data class LpvrRecurringRecording(@SerializedName("channelTitle") val channelTitle: String) : Parcelable {

    @SerializedName("initialTime")
    var initialTime: Long = -1

    @SerializedName("duration")
    var duration: Long = -1

    @SerializedName("interval")
    var interval: String = ""

    var channelIconUrl: String = ""

    /**
     * Reads fields in the order writeToParcel writes them. A null string becomes an empty string.
     */
    constructor(source: Parcel) : this(source.readString() ?: "") {
        initialTime = source.readLong()
        duration = source.readLong()
        interval = source.readString() ?: ""
        channelIconUrl = source.readString() ?: ""
    }

    /**
     * Interval is not set on this path, so it stays empty.
     */
    constructor(program: Program, channel: Channel, dp: DataProvider) : this(channel.title) {
        initialTime = program.startTime
        // Duration comes from the program's bounds, for example a start of 1000 and an end of 4600
        // give 3600.
        duration = program.endTime - program.startTime
        channelIconUrl = UChannel.buildChannelIconUrl(dp, channel.title)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(channelTitle)
        dest.writeLong(initialTime)
        dest.writeLong(duration)
        dest.writeString(interval)
        dest.writeString(channelIconUrl)
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<LpvrRecurringRecording> = object : Parcelable.Creator<LpvrRecurringRecording> {

            override fun createFromParcel(source: Parcel): LpvrRecurringRecording = LpvrRecurringRecording(source)

            override fun newArray(size: Int): Array<LpvrRecurringRecording?> = arrayOfNulls(size)
        }
    }
}
