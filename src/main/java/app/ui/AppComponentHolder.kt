package app.ui

import app.norvator.tv.norvator.ExApplication

object AppComponentHolder {
    /**
     * Looked up from the application on every call; nothing is cached.
     */
    fun getApiComponent() = ExApplication.appComponent().analyticsTracker

    /** The holder itself, under the name its callers read it by. */
    val instance get() = this
}
