package app.prefs2

/** Remote configuration that the app fetches and activates. */
interface RemoteConfig {
    fun fetchConfig()
}
