package app.prefs2

import android.content.Context

/** The app's private file store; init() makes sure its folder exists before anything writes. */
class LocalStore(private val context: Context) {
    fun init() {
        context.filesDir.mkdirs()
    }
}
