// Stand-in for the TelroFen ad and streaming-session SDK, which is not served: a plain stand-in
// with the members that the app calls. It inserts no ads and reports nothing; a session hands
// back the URL it is given.
package tv.zenmetor.telrofen

import android.content.Context
import tv.zenmetor.telrofen.session.streaming.StreamingSession

class TelroFen private constructor() {
    var isInitialized = false
        private set
    var uuid: String? = null
        private set
    private val options = mutableMapOf<Int, Int>()

    fun init(context: Context, analyticsUrl: String?, key: String, domainNames: String?) {
        isInitialized = true
    }

    fun setUUID(uuid: String?) {
        this.uuid = uuid
    }

    fun setOption(option: Int, value: Int) {
        options[option] = value
    }

    fun createStreamingSession(): StreamingSession? = if (isInitialized) StreamingSession() else null

    companion object {
        private val instance = TelroFen()

        @JvmStatic
        fun getInstance(): TelroFen = instance
    }
}
