// Stand-in for the TelroFen SDK's log settings (see tv/zenmetor/telrofen/TelroFen.kt).
package tv.zenmetor.telrofen.engine.manager

class LoggerManager private constructor() {
    var logLevel = 0
        private set

    fun setLogLevel(level: Int) {
        logLevel = level
    }

    companion object {
        private val instance = LoggerManager()

        @JvmStatic
        fun getInstance(): LoggerManager = instance
    }
}
