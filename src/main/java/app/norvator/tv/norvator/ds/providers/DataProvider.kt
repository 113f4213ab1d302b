package app.norvator.tv.norvator.ds.providers

/**
 * The legacy data provider: the addresses, the server parameters, the user's offer and the
 * settings that the legacy models (deserializers, UChannel, URecordingsContainer) read while they
 * build URLs and flags. Only what those models use is declared here.
 */
interface DataProvider {

    /** The app's configuration: the base URL of the legacy API. */
    val config: Config

    /** The app's own parameters: its key and whether the parental PIN was entered. */
    val params: Params

    /** The logged-in user. */
    val userInfo: UserInfo

    fun serverParams(): ServerParams

    fun requestsHelper(): RequestsHelper

    fun settings(): Settings

    /** The same settings as [settings]. */
    fun getSettings(): Settings = settings()

    /** The same configuration as [config]. */
    fun configuration(): Config = config

    interface Config {
        /** The base URL of the legacy API, e.g. "https://example.com/". */
        val baseUrl: String

        /** The base address that relative recording thumbnails are appended to. */
        fun thumbBaseUrl(): String
    }

    interface Params {
        val appKey: String
        val isPinVerified: Boolean
    }

    interface UserInfo {
        /** The bits of the offers the user has. */
        val offerFlags: Long
    }

    interface ServerParams {
        /** The path of the channel icons, relative to [Config.baseUrl]. */
        val epgBaseUrl: String
        /** The offer bits that grant TV Everywhere; 0 means no restriction. */
        val tvEverywhereFlags: Long
        /** The offer bits of the free offers. */
        val freeOfferFlags: Long
    }

    interface RequestsHelper {
        /** The token of the logged-in user that the legacy requests carry. */
        val userToken: String
    }

    interface Settings {
        val isRecordingEnabled: Boolean
        val isSeriesRecordingEnabled: Boolean

        /** The base address that relative program covers are appended to. */
        fun coverBaseUrl(): String
    }
}
