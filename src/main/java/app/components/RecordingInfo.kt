/*
 * Holds an asset's recording state: whether it can be recorded, and whether it is recorded singly
 * or as a series. Equality covers the asset id and all three flags.
 */
package app.components

class RecordingInfo(
    private val assetId: String,
    private val isRecordable: Boolean,
    private val isSingleRecorded: Boolean,
    private val isSeriesRecorded: Boolean
) {

    fun isRecordable(): Boolean = isRecordable

    fun isSeriesRecorded(): Boolean = isSeriesRecorded

    fun isSingleRecorded(): Boolean = isSingleRecorded

    /**
     * Two instances are equal only when the asset id and all three flags match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecordingInfo) return false

        if (assetId != other.assetId) return false
        if (isRecordable != other.isRecordable) return false
        if (isSingleRecorded != other.isSingleRecorded) return false
        return isSeriesRecorded == other.isSeriesRecorded
    }

    /**
     * Folds each flag in as 1 or 0 with the 31 multiplier, over the same fields equals compares,
     * so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = assetId.hashCode()
        result = 31 * result + (if (isRecordable) 1 else 0)
        result = 31 * result + (if (isSingleRecorded) 1 else 0)
        result = 31 * result + (if (isSeriesRecorded) 1 else 0)
        return result
    }

    /**
     * The text is labelled AssetRecordingInfo, not the class name.
     */
    override fun toString(): String {
        return "AssetRecordingInfo(assetId=$assetId, isRecordable=$isRecordable, " +
                "isSingleRecorded=$isSingleRecorded, isSeriesRecorded=$isSeriesRecorded)"
    }
}
