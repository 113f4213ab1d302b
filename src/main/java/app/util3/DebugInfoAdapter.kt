/*
 * Shows player debug information as label/value rows in a RecyclerView. Each public property is
 * backed by a delegate whose setter calls update(), so writing any field rebuilds the row list,
 * diffs it against the current rows and dispatches the changes. Rows are refreshed only after
 * attachTo supplies a RecyclerView and while the shared variant is non-null. The ADVANCED variant
 * adds rows that STANDARD leaves out, and detach resets every field before dropping the view
 * reference.
 */
package app.util3

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapter.item.DebugUpdateListener
import app.player.countdown.StreamConfig
import app.norvator.tv.norvator.ExApplication

class DebugInfoAdapter : RecyclerView.Adapter<DebugViewHolder>(), DebugUpdateListener {

    // Device Info
    private var screenResolution by ScreenResolutionDelegate(null)

    // General Info
    var manifestUrl by ManifestUrlDelegate(null)
    var drmLicenseUrl by DrmLicenseUrlDelegate(null)
    var httpError by HttpErrorDelegate(null)
    var playerError by PlayerErrorDelegate(null)

    // Video Info
    var currentBitrate by CurrentBitrateDelegate(null)
    var resolution by ResolutionDelegate(null)

    // Advanced Info
    var averageDownloadBitrate by AverageDownloadBitrateDelegate(null)
    var numberOfStalls: String by NumberOfStallsDelegate("0")
    var totalBufferingTime by TotalBufferingTimeDelegate(null)
    var playRequestTime by PlayRequestTimeDelegate(null)
    var sourceLoadTime by SourceLoadTimeDelegate(null)
    var initialBufferTime by InitialBufferTimeDelegate(null)

    /**
     * Current rows as (label, value) pairs; update replaces them all at once, and onBindViewHolder
     * and getItemCount read them.
     */
    private val items = ArrayList<Pair<String, String>>()

    /**
     * Set by attachTo and cleared by detach; update does nothing while this is null.
     */
    private var currentRV: RecyclerView? = null

    /**
     * Read once at construction, so these two values fill the first two rows of every update.
     */
    private val playerName: String = StreamConfig.getPlayerName()
    private val playerVersion: String = StreamConfig.getPlayerVersion()

    override fun onBindViewHolder(holder: DebugViewHolder, position: Int) {
        val item = items.getOrNull(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DebugViewHolder {
        return DebugViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun attachTo(recyclerView: RecyclerView) {
        currentRV = recyclerView
        // Builds a size string such as "1920 x 1080" from the display metrics; the chain yields
        // null when the context or its resources are missing.
        this::screenResolution.setIfNotNull(recyclerView.context?.resources?.displayMetrics?.run {
            "$widthPixels x $heightPixels"
        })
    }

    /**
     * Each assignment goes through a delegate that calls update(), so one reset runs update once
     * per field; numberOfStalls goes back to "0" because its type is non-null.
     */
    fun resetValues() {
        manifestUrl = null
        drmLicenseUrl = null
        httpError = null
        playerError = null

        currentBitrate = null
        resolution = null

        averageDownloadBitrate = null
        numberOfStalls = "0"
        totalBufferingTime = null
        playRequestTime = null
        sourceLoadTime = null
        initialBufferTime = null
    }

    /**
     * Resetting while currentRV is still set lets those updates reach the view, leaving only the
     * player name and version rows.
     */
    fun detach() {
        resetValues()
        currentRV = null
    }

    fun isEnabled(): Boolean = variant != null

    /**
     * Leaves items untouched when no variant is set or no RecyclerView is attached.
     */
    override fun update() {
        if (variant == null) return
        val rv = currentRV ?: return

        val newItems = ArrayList<Pair<String, String>>()

        newItems += "Player name" to playerName
        newItems += "Player version" to playerVersion

        manifestUrl?.let { newItems += "Manifest Url" to it }

        // Shown only for ADVANCED; under STANDARD a set DRM URL is left out of the rows.
        drmLicenseUrl
            ?.takeIf { variant == PlaybackVariant.ADVANCED }
            ?.let { newItems += "DRM License Url" to it }

        httpError?.let { newItems += "HTTP Error" to it }

        playerError?.let { newItems += "Player Error" to it }

        currentBitrate?.let { newItems += "Current Bitrate" to it }
        resolution?.let { newItems += "Resolution" to it }

        screenResolution
            ?.takeIf { variant == PlaybackVariant.ADVANCED }
            ?.let { newItems += "Screen Resolution" to it }

        averageDownloadBitrate
            ?.takeIf { variant == PlaybackVariant.ADVANCED }
            ?.let { newItems += "Average Download Bitrate" to it }

        // Starts as "0" and can't be null, so under ADVANCED this row is always present.
        numberOfStalls
            ?.takeIf { variant == PlaybackVariant.ADVANCED }
            ?.let { newItems += "Number Of Stalls" to it }

        totalBufferingTime
            ?.takeIf { variant == PlaybackVariant.ADVANCED }
            ?.let { newItems += "Total Buffering Time" to it }

        playRequestTime
            ?.takeIf { variant == PlaybackVariant.ADVANCED }
            ?.let { newItems += "Play Request Time" to it }

        sourceLoadTime
            ?.takeIf { variant == PlaybackVariant.ADVANCED }
            ?.let { newItems += "Source Load Time" to it }

        initialBufferTime
            ?.takeIf { variant == PlaybackVariant.ADVANCED }
            ?.let { newItems += "Initial Buffer Time" to it }

        // RecyclerView rejects adapter notifications while it computes layout; in that case the
        // diff is skipped, but items is still replaced below.
        if (!rv.isComputingLayout) {
            val diffResult = DiffUtil.calculateDiff(DiffCallback(items, newItems))
            diffResult.dispatchUpdatesTo(this)
        }

        items.clear()
        items.addAll(newItems)
    }

    enum class PlaybackVariant(val type: String) {
        STANDARD("st"),
        ADVANCED("ad");

        companion object {
            /**
             * "st" gives STANDARD, "ad" gives ADVANCED, and null or any other text gives null,
             * which turns the adapter off.
             */
            fun fromType(type: String?): PlaybackVariant? {
                return values().find { it.type == type }
            }
        }
    }

    companion object VariantCompanion {
        /**
         * Lives in the companion, so all adapter instances share it; it is read from shared
         * preferences when the companion is first initialised.
         */
        private var variant =
            PlaybackVariant.fromType(
                ExApplication.appComponent().sharedPrefs.getPlayerVariant()
            )

        /**
         * Doesn't call update, so visible rows follow the new variant only on the next field
         * write.
         */
        fun setVariant(variant: PlaybackVariant?) {
            DebugInfoAdapter.variant = variant
        }
    }

    class DiffCallback(
        private val oldItems: List<Pair<String, String>>,
        private val newItems: List<Pair<String, String>>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldItems.size
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        /**
         * Compares whole pairs, so "Current Bitrate" changing from "1000" to "2000" counts as a
         * removal plus an insertion, not a change.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems.getOrNull(oldItemPosition) == newItems.getOrNull(newItemPosition)
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems.getOrNull(oldItemPosition)?.first == newItems.getOrNull(newItemPosition)?.first
                    && oldItems.getOrNull(oldItemPosition)?.second == newItems.getOrNull(newItemPosition)?.second
        }
    }

}
