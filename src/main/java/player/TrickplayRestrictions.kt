/*
 * Gson target for trickplay limits; Gson sets both fields by reflection despite their private
 * setters.
 */
package player

import com.google.gson.annotations.SerializedName

class TrickplayRestrictions {
    @SerializedName("disallowFastForward")
    var disallowFastForward: Boolean? = null
        private set

    @SerializedName("disallowFastForwardIntervals")
    private var intervals: List<Any>? = null
}
