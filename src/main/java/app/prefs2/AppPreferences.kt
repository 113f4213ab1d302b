/*
 * Persists the user, session and provisioning settings of the UserPreferences contract, with each
 * public member reduced to one string key and a typed call to the private read, write or remove
 * helpers near the end of the class. An absent value, JSON that Gson rejects or an unknown enum
 * name never throws on read: the helpers fall back to a default, to null, to an empty collection,
 * or to a value from FeatureConfig. Writing null deletes the key, so nullable getters see null
 * again. Several public members share one key, so writing through one changes what the others
 * return.
 */
package app.prefs2

import android.content.Context
import android.content.SharedPreferences
import app.components.PvrVariant
import app.config.FeatureConfig
import app.di3.TranslationService
import app.norvator.tv.norvator.model.asset.UserLabel
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackSession
import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.parentalControl.PGIconType
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.TvApiStopMarker
import app.norvator.tv.norvator.model.tvapi.response.AssetLabelResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlinx.coroutines.flow.Flow

/**
 * UserPreferences backed by a single SharedPreferences store. Lists, maps and objects are stored
 * as Gson JSON strings, enums by name.
 */
class AppPreferences(context: Context, private val flavorConstants: FeatureConfig) : UserPreferences {

    /**
     * Context.getSharedPreferences hands out one shared instance per file name within a process,
     * so every AppPreferences object, and any code that calls getSharedPreferences, sees the same
     * in-memory values; MODE_PRIVATE keeps the file readable only by this app.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    /**
     * A plain Gson with no registered adapters: it writes the JSON for lists, maps and objects and
     * reads it back, and getGson hands the same instance to callers, so JSON they parse matches
     * what write produced.
     */
    private val gson = Gson()

    /**
     * In these accessors the key string is the whole contract: a getter sees a setter's value only
     * when both name the same key and the same stored type, e.g. setValue3 writes an Int under
     * value3 that only an Int read of that key can return.
     */
    override fun setValue1(value: Boolean) = write("value1", value)
    override fun setAutoPlay(value: Boolean) = write("auto_play", value)
    override fun setValue3(value: Int) = write("value3", value)
    override fun setValue4(value: Boolean) = write("value4", value)
    /**
     * readLong yields 0 when value5 is absent, so a stored 0 and a missing key look the same here.
     */
    override fun getValue5(): Long = readLong("value5")
    override fun setValue6(value: Boolean) = write("value6", value)
    override fun getValue7(): String = readString("value7")
    override fun setValue8(value: String) = write("value8", value)
    override fun setValue9(value: Boolean) = write("value9", value)
    override fun setValue10(value: String) = write("value10", value)
    /**
     * Stored as a JSON array string; an absent key or JSON that fails to parse both give an empty
     * list, never null.
     */
    override fun getValue11(): List<String> = readList("value11", STRING_LIST_TYPE)
    /**
     * Removing the key rather than writing a default means readers fall back to their helper's
     * default, and containsKey reports false afterwards.
     */
    override fun resetValue12() = remove("value12")
    override fun setValue13(value: String) = write("value13", value)
    override fun setValue14(value: List<String>) = write("value14", value)
    override fun setValue15(value: String) = write("value15", value)
    override fun getValue16(): String = readString("value16")
    override fun getValue17(): Boolean = readBoolean("value17")
    override fun setValue18(value: String) = write("value18", value)
    override fun setValue19(value: Boolean) = write("value19", value)
    override fun resetValue20() = remove("value20")
    override fun setValue21(value: String) = write("value21", value)
    /**
     * Gson parses a JSON object into Map<String, String> through STRING_MAP_TYPE; a missing or
     * malformed value gives an empty map.
     */
    override fun getValue22(): Map<String, String> = readMap("value22")
    override fun getValue23(): Boolean = readBoolean("value23")
    override fun getValue24(): Boolean = readBoolean("value24")
    override fun getValue25(): Int = readInt("value25")
    /**
     * Stored with putLong, so reading value26 as an Int would make SharedPreferences throw
     * ClassCastException.
     */
    override fun setValue26(value: Long) = write("value26", value)
    override fun getValue27(): Boolean = readBoolean("value27")
    override fun getValue28(): String = readString("value28")
    /**
     * Parsed with ASSET_LABEL_LIST_TYPE so Gson builds AssetLabelResponse elements rather than
     * generic maps; setAssetLabels writes the matching JSON under the same key.
     */
    override fun getAssetLabels(): List<AssetLabelResponse> = readList("asset_labels", ASSET_LABEL_LIST_TYPE)
    override fun setValue30(value: Int) = write("value30", value)
    override fun getValue31(): Boolean = readBoolean("value31")
    override fun getValue32(): String = readString("value32")
    override fun setValue33(value: String) = write("value33", value)
    override fun setValue34(value: String) = write("value34", value)
    override fun setValue35(value: Boolean) = write("value35", value)
    override fun setValue36(value: Boolean) = write("value36", value)
    override fun resetValue37() = remove("value37")
    override fun setValue38(value: String) = write("value38", value)
    override fun getValue39(): String = readString("value39")
    override fun getValue40(): Boolean = readBoolean("value40")
    override fun setValue41(value: Long) = write("value41", value)
    override fun setValue42(value: String) = write("value42", value)
    override fun setValue43(value: Int) = write("value43", value)
    override fun setValue44(value: String) = write("value44", value)
    override fun setValue45(value: Int) = write("value45", value)
    override fun getValue46(): Int = readInt("value46")
    /**
     * A map is not one of write's primitive cases, so it falls to the else branch and is stored as
     * Gson JSON text.
     */
    override fun setValue47(value: Map<String, String>) = write("value47", value)

    /**
     * Looks the key up in the operator_web_links map that setOperatorWebLinks stores, then hands
     * the found value to the translator; a key absent from the map still calls the translator,
     * with an empty text.
     */
    override suspend fun getTranslated(translator: TranslationService, key: String): String =
        translator.translateKeyAsync(readMap("operator_web_links")[key].orEmpty())

    override fun setValue49(value: String) = write("value49", value)
    override fun getValue50(): Boolean = readBoolean("value50")
    override fun getValue51(): String = readString("value51")

    /**
     * SharedPreferences holds registered change listeners only weakly, so the caller must keep its
     * own reference or the listener can stop being called after garbage collection. Each apply
     * from write or remove then brings one callback per key whose value changed.
     */
    override fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        preferences.registerOnSharedPreferenceChangeListener(listener)

    /**
     * Must be given the same instance that was registered to have any effect.
     */
    override fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        preferences.unregisterOnSharedPreferenceChangeListener(listener)

    override fun setValue54(memberId: String) = write("value54", memberId)
    override fun getValue55(): Boolean = readBoolean("value55")
    override fun getValue56(): String = readString("value56")
    /**
     * Gson writes each PvrVariant constant as a JSON string inside the array, and
     * PVR_VARIANT_LIST_TYPE turns those strings back into constants.
     */
    override fun getValue57(): List<PvrVariant> = readList("value57", PVR_VARIANT_LIST_TYPE)
    /**
     * Goes through write's Enum branch, storing the constant's name; getAuthenticationApi matches
     * it back by name and falls to TVAPI for an absent or unknown name.
     */
    override fun setAuthenticationApi(value: AuthenticationApi) = write("authentication_api", value)
    override fun getValue59(): String = readString("value59")
    override fun setValue60(value: Boolean) = write("value60", value)
    override fun getValue61(): Long = readLong("value61")
    override fun getValue62(): String = readString("value62")
    /**
     * Exposes the raw store: values put through it skip write's type mapping, so they must use the
     * put call the matching reader here expects, since SharedPreferences throws ClassCastException
     * when a key is read as another type.
     */
    override fun getSharedPreferences(): SharedPreferences = preferences
    override fun setValue64(value: String) = write("value64", value)
    override fun setValue65(value: Int) = write("value65", value)
    /**
     * A null argument removes the key instead of storing a number.
     */
    override fun setValue66(value: Int?) = write("value66", value)
    override fun setValue67(value: String) = write("value67", value)
    override fun setValue68(value: Boolean) = write("value68", value)
    override fun setValue69(value: String) = write("value69", value)
    override fun getValue70(): String = readString("value70")
    override fun setValue72(value: Map<String, String>) = write("value72", value)
    override fun setValue73(value: Boolean) = write("value73", value)

    /**
     * Read-modify-write: reads the stored list, appends the session and writes the whole list back
     * as JSON, so sessions accumulate in call order and an equal session is added again rather
     * than replaced.
     */
    override fun saveDownloadSession(session: DownloadPlaybackSession) =
        write("download_sessions", getDownloadSessions() + session)

    override fun setValue75(value: Boolean) = write("value75", value)
    override fun setValue76(value: Boolean) = write("value76", value)
    override fun getValue77(): Int = readInt("value77")
    override fun getValue78(): Int = readInt("value78")
    override fun setParentalIconType(value: PGIconType) = write("parental_icon_type", value)
    override fun setValue80(value: String) = write("value80", value)
    /**
     * Unlike the other Int getters, a missing key returns null here, since readNullableInt checks
     * contains before reading.
     */
    override fun getValue81(): Int? = readNullableInt("value81")
    /**
     * An absent or unrecognised stored name gives PvrVariant.NONE.
     */
    override val pvrVariant: PvrVariant get() = readEnum("pvr_variant", PvrVariant.NONE)
    override fun getValue83(): String = readString("value83")
    override fun setValue84(show: Boolean) = write("value84", show)
    override fun setValue85(value: String) = write("value85", value)
    override fun setValue87(value: Boolean) = write("value87", value)
    override fun getValue88(): String = readString("value88")
    override fun setValue89(value: String) = write("value89", value)
    override fun getValue90(): String = readString("value90")
    override fun getValue91(): Boolean = readBoolean("value91")
    /**
     * The entry is stored as Gson JSON; passing null removes the key, after which getDeviceEntry
     * returns null.
     */
    override fun setDeviceEntry(value: DeviceEntry?) = write("device_entry", value)
    override fun getValue93(): String = readString("value93")
    override fun setValue94(value: String) = write("value94", value)
    override fun getValue95(): Boolean = readBoolean("value95")
    override fun getValue96(): Boolean = readBoolean("value96")
    override fun setValue97(value: Int) = write("value97", value)
    /**
     * TVAPI is the answer until setAuthenticationApi stores a known name.
     */
    override fun getAuthenticationApi(): AuthenticationApi = readEnum("authentication_api", AuthenticationApi.TVAPI)
    override fun getValue99(): Boolean = readBoolean("value99")
    override fun getValue100(): Long = readLong("value100")
    override fun getValue101(): String = readString("value101")
    override fun getValue102(): Long = readLong("value102")

    /**
     * Falls back to DEFAULT_CUE_POINTS both when the key is absent and when the stored JSON cannot
     * be parsed, so callers get a non-null object; setAssetCuePoints replaces the whole stored
     * object.
     */
    override fun getAssetCuePoints(): AssetCuePoints =
        readJson("asset_cue_points", AssetCuePoints::class.java) ?: DEFAULT_CUE_POINTS

    override fun setValue104(value: String) = write("value104", value)
    override fun setValue105(value: String) = write("value105", value)
    override fun getValue106(): String = readString("value106")
    override fun getValue107(): String = readString("value107")
    override fun setValue108(value: String) = write("value108", value)
    override fun getValue109(): String = readString("value109")
    override fun getValue110(): Boolean = readBoolean("value110")
    override fun getDeviceEntry(): DeviceEntry? = readJson("device_entry", DeviceEntry::class.java)
    override fun setValue112(value: String) = write("value112", value)
    override fun setValue113(value: Long) = write("value113", value)
    override fun getValue114(): String = readString("value114")
    override fun getValue115(): Boolean = readBoolean("value115")
    override fun getValue116(): String = readString("value116")
    override fun setValue117(value: Int) = write("value117", value)
    override fun setValue118(value: Boolean) = write("value118", value)
    override fun setValue119(value: List<Int>) = write("value119", value)
    override fun setValue120(value: List<String>) = write("value120", value)
    override fun resetValue121() = remove("value121")
    override fun getGson(): Gson = gson
    override fun getValue123(): String = readString("value123")
    override fun getValue124(): Boolean = readBoolean("value124")
    override fun getValue125(): Boolean = readBoolean("value125")
    override fun getValue126(): Int = readInt("value126")
    /**
     * Null when no country code is stored; setCountryCode(null) removes it again.
     */
    override fun getCountryCode(): String? = readNullableString("country_code")
    override fun getDeviceId(): String = readString("device_id")
    override fun getFirebaseInstanceId(): String = readString("installation_id")
    override fun getLanguageCode(): String = readString("language_code")
    override fun getResellerId(): String = readString("reseller_id")
    /**
     * Reads the same user_guid key as the userGuid property, but gives the helper's default where
     * that property gives null.
     */
    override fun getUserGUID(): String = readString("user_guid")
    /**
     * Parsed with USER_LABEL_LIST_TYPE; setUserLabels writes the list back as one JSON string,
     * replacing the old list.
     */
    override fun getUserLabels(): List<UserLabel> = readList("user_labels", USER_LABEL_LIST_TYPE)
    override fun getUserLogin(): String = readString("user_login")
    override fun getUserName(): String = readString("user_name")
    override fun setValue136(value: String) = write("value136", value)
    override fun setAssetCuePoints(value: AssetCuePoints) = write("asset_cue_points", value)
    override fun getValue138(): String = readString("value138")
    override fun setValue139(value: String) = write("value139", value)
    override fun getValue140(): Long = readLong("value140")
    override fun setValue141(value: Boolean) = write("value141", value)
    override fun setValue142(value: Int) = write("value142", value)
    override fun setValue143(value: Long) = write("value143", value)
    override fun setValue144(value: Int) = write("value144", value)
    /**
     * Nicam is the fallback for an absent or unrecognised name; setParentalIconType stores the
     * constant's name.
     */
    override fun getParentalIconType(): PGIconType = readEnum("parental_icon_type", PGIconType.Nicam)
    override fun setValue146(value: String) = write("value146", value)
    override fun getValue147(): String = readString("value147")
    override fun getValue148(): String = readString("value148")
    override fun setValue149(value: String) = write("value149", value)
    /**
     * INT_LIST_TYPE makes Gson build Integer elements; without the type token JSON numbers come
     * back as Double.
     */
    override fun getValue150(): List<Int> = readList("value150", INT_LIST_TYPE)
    override fun getValue151(): String = readString("value151")
    override fun setValue152(value: Boolean) = write("value152", value)
    override fun setValue153(value: Boolean) = write("value153", value)
    /**
     * Null removes the marker, so getStopMarker then returns null; a stored marker that no longer
     * parses also reads as null because readJson swallows the parse error.
     */
    override fun setStopMarker(value: TvApiStopMarker?) = write("stop_marker", value)
    override fun getStopMarker(): TvApiStopMarker? = readJson("stop_marker", TvApiStopMarker::class.java)
    override fun setValue156(value: String) = write("value156", value)
    override fun getValue157(): Boolean = readBoolean("value157")
    override fun setValue158(value: String) = write("value158", value)
    override fun getValue159(): String = readString("value159")
    override fun setValue160(value: Boolean) = write("value160", value)
    override fun setValue161(value: String) = write("value161", value)
    override fun setValue162(value: String) = write("value162", value)
    override fun setValue163(value: Boolean) = write("value163", value)
    override fun setValue164(value: String) = write("value164", value)
    override fun setValue165(value: String?) = write("value165", value)
    override fun getValue166(): Boolean = readBoolean("value166")
    override fun getValue167(): String = readString("value167")
    override fun resetValue168() = remove("value168")
    override fun setValue169(value: String) = write("value169", value)
    override fun setValue170(value: Boolean) = write("value170", value)
    override fun setValue171(value: String) = write("value171", value)
    override fun getValue172(): Boolean = readBoolean("value172")
    override fun getValue173(): Long = readLong("value173")
    override fun setValue174(value: String) = write("value174", value)
    override fun setValue175(value: List<PvrVariant>) = write("value175", value)

    /** The IDX pairing: its id and secret are the user id and secret code that log the device in. */
    override fun savePairing(pairHash: PairHash, mode: Int) {
        // Each write below applies on its own, so the four keys change one after another and a
        // registered listener may be called for each in turn.
        write("user_id", pairHash.id)
        // The secret is written twice, as secret_code for getSecretCode and as session_token for
        // getSessionToken and hasSession.
        write("secret_code", pairHash.secret)
        // The pairing is the IDX session: the log-in resumes from it until the server refuses it.
        write("session_token", pairHash.secret)
        // Stored with putInt, so only an Int read of pair_mode works on it.
        write("pair_mode", mode)
    }

    override fun setValue177(value: String) = write("value177", value)
    override fun getValue178(): Boolean = readBoolean("value178")
    override fun getValue179(): String = readString("value179")
    /**
     * Checks the raw store, so it is true for any stored key and false after remove or a null
     * write.
     */
    override fun containsKey(key: String): Boolean = preferences.contains(key)
    override fun setValue181(value: Int) = write("value181", value)
    override fun getValue182(): Boolean = readBoolean("value182")
    override fun getValue183(): Int = readInt("value183")
    override fun getValue184(): String = readString("value184")
    override fun resetValue185() = remove("value185")
    override fun getValue186(): String = readString("value186")
    override fun resetValue187() = remove("value187")
    override fun getValue188(): Int = readInt("value188")
    override fun getValue189(): Boolean = readBoolean("value189")
    override fun getValue190(): Boolean = readBoolean("value190")
    override fun getValue191(): List<String> = readList("value191", STRING_LIST_TYPE)
    override fun setValue192(value: String) = write("value192", value)
    override fun getValue193(): Int = readInt("value193")
    override fun setValue194(value: Boolean) = write("value194", value)
    override fun setValue195(value: String) = write("value195", value)
    override fun setValue196(value: Boolean) = write("value196", value)
    override fun setValue197(value: Int) = write("value197", value)
    override fun getValue198(): Int = readInt("value198")
    override fun getValue199(): String = readString("value199")
    override fun getValue200(): Boolean = readBoolean("value200")

    /**
     * Parsed with DOWNLOAD_SESSION_LIST_TYPE; clearDownloadSessions removes the key, after which
     * this returns an empty list.
     */
    override fun getDownloadSessions(): List<DownloadPlaybackSession> =
        readList("download_sessions", DOWNLOAD_SESSION_LIST_TYPE)

    override fun getValue202(): Boolean = readBoolean("value202")
    override fun setValue203(value: String) = write("value203", value)
    override fun setValue204(value: Boolean) = write("value204", value)
    override fun setUserLabels(value: List<UserLabel>) = write("user_labels", value)
    override fun setValue206(value: String) = write("value206", value)
    override fun getValue207(): String = readString("value207")
    override fun getValue208(): Long = readLong("value208")
    override fun setAssetLabels(value: List<AssetLabelResponse>) = write("asset_labels", value)
    override fun getValue210(): Boolean = readBoolean("value210")
    override fun setValue211(value: String) = write("value211", value)

    // The mobile-data settings' choices (MobileDataUsageViewModel): the stream's cap on cellular, and Wi-Fi only.
    override val bitrateLimit: Int
        get() = readInt("selected_quality")

    override val isAnalyticsEnabled: Boolean
        get() = readBoolean("analytics_enabled")

    override var lastRefreshTime: Long
        get() = readLong("last_refresh_time")
        set(value) = write("last_refresh_time", value)
    override var consentGiven: Boolean
        get() = readBoolean("consent_given")
        set(value) = write("consent_given", value)
    override var demo: Boolean
        get() = readBoolean("demo")
        set(value) = write("demo", value)
    override var communityName: String?
        get() = readNullableString("community_name")
        set(value) = write("community_name", value)
    override var brandName: String?
        get() = readNullableString("brand_name")
        set(value) = write("brand_name", value)
    override var userGuid: String?
        get() = readNullableString("user_guid")
        set(value) = write("user_guid", value)
    override var lang: String
        get() = readString("lang")
        set(value) = write("lang", value)
    override var fingerprintInterval: Long
        get() = readLong("fingerprint_interval")
        set(value) = write("fingerprint_interval", value)
    override var fingerprintKey: String?
        get() = readNullableString("fingerprint_key")
        set(value) = write("fingerprint_key", value)
    override var fingerprintAliveUrl: String?
        get() = readNullableString("fingerprint_alive_url")
        set(value) = write("fingerprint_alive_url", value)
    override var fingerprintKeyGenDate: Long
        get() = readLong("fingerprint_key_gen_date")
        set(value) = write("fingerprint_key_gen_date", value)
    override fun setCountryCode(value: String?) = write("country_code", value)
    override fun setResellerId(value: String?) = write("reseller_id", value)
    override fun setUserLogin(value: String?) = write("user_login", value)
    override fun setUserName(value: String?) = write("user_name", value)
    override fun setUserStatus(value: String?) = write("user_status", value)

    /**
     * Shares selected_quality with bitrateLimit, so a value set here is also what bitrateLimit
     * returns; 0 when unset.
     */
    override var selectedQuality: Int
        get() = readInt("selected_quality")
        set(value) = write("selected_quality", value)

    /**
     * isCellularPlaybackBlocked reads this same wifi_only key.
     */
    override var wifiOnly: Boolean
        get() = readBoolean("wifi_only")
        set(value) = write("wifi_only", value)

    /**
     * Same key as fingerprintKey, so it returns whatever that property last stored, or null.
     */
    override val aesKey: String?
        get() = readNullableString("fingerprint_key")

    /**
     * Written by setAvailableLanguages as a JSON array; empty until then.
     */
    override val allLanguages: List<String>
        get() = readList("available_languages", STRING_LIST_TYPE)

    // The provision's well-known suggestions query, which ProvisionRepository stores (setSuggestionsQuery).
    override val assetsQuery: String
        get() = readString("suggestions_query")

    /**
     * setSupportedPvrVariants fills this key.
     */
    override val availablePvrVariants: List<PvrVariant>
        get() = readList("supported_pvr_variants", PVR_VARIANT_LIST_TYPE)

    override val cacheExpiry: Int
        get() = readInt("cache_expiry")

    /**
     * Reads fingerprint_interval, the key fingerprintInterval writes.
     */
    override val countdownDuration: Long
        get() = readLong("fingerprint_interval")

    override val countryFlagsBaseUrl: String?
        get() = readNullableString("country_flags_base_url")

    /**
     * Reads fingerprint_key_gen_date, the key fingerprintKeyGenDate writes.
     */
    override val currentKeyDate: Long
        get() = readLong("fingerprint_key_gen_date")

    /**
     * A stored custom endpoint wins only when it has non-blank text; a missing, empty or
     * spaces-only value, e.g. "  ", falls through to flavorConstants.tvapiEndpoint.
     * setTvApiEndpoint(null) removes the custom value and restores the fallback.
     */
    override val endpoint: String
        get() = getCustomTvapiEndpoint()?.takeIf { it.isNotBlank() } ?: flavorConstants.tvapiEndpoint

    /**
     * Blank stored text reads as null, like an absent key.
     */
    override val customIdxServer: String?
        get() = readNullableString("custom_idx_server")?.takeIf { it.isNotBlank() }

    /**
     * Same key as fingerprintAliveUrl.
     */
    override val fingerprintUrl: String?
        get() = readNullableString("fingerprint_alive_url")

    override val isBitrateCapEnabled: Boolean
        get() = readBoolean("bitrate_cap_enabled")

    override val isLowBitrateDisabled: Boolean
        get() = readBoolean("low_bitrate_disabled")

    /**
     * Until purchase_enabled is stored, the flavour's isInAppPurchaseEnabled decides; once stored,
     * the stored flag wins even when false.
     */
    override val isPurchaseEnabled: Boolean
        get() = readBoolean("purchase_enabled", flavorConstants.isInAppPurchaseEnabled)

    // Turning the age rating on starts at the operator's default level (provision pgDefaultLevel).
    override val pgLevel: Int
        get() = readInt("pg_default_level")

    // The session asks for the selected member (LocalSessionId).
    override val sessionId: String
        get() = readString("selected_member_id")

    override val strictFastForward: Boolean
        get() = readBoolean("strict_ffwd_enabled")

    /**
     * clearSessionData removes subscriber_id, so this reads null after it.
     */
    override var subscriberId: String?
        get() = readNullableString("subscriber_id")
        set(value) = write("subscriber_id", value)

    /**
     * Raw custom_tvapi_endpoint, blank included; endpoint is the filtered value.
     */
    override val tvapiEndpointOverride: String?
        get() = readNullableString("custom_tvapi_endpoint")

    override fun <T> subscribe(prefs: UserPreferences.() -> T): Flow<T> = observe(prefs)
    override suspend fun <T> getAsync(prefs: UserPreferences.() -> T): T = readPrefs(prefs)
    /**
     * Same as getParentalIconType, so Nicam when unset.
     */
    override fun ageRatingSettings(): PGIconType = getParentalIconType()
    override fun areMembersEnabled(): Boolean = readBoolean("members_enabled")
    /**
     * All four keys go in one edit and one apply, so readers never see some removed and others
     * still there; afterwards hasStoredCredentials is false.
     */
    override fun clearLoginData() = remove("sso_token", "username", "password", "login_request_data")
    override fun clearMember() = remove("member_id")
    /**
     * Removes only session_token, so hasSession turns false while the selected member and refresh
     * time stay.
     */
    override fun clearSession() = remove("session_token")

    /**
     * Wider than clearSessionPrefs: it also drops sso_token, logged_in and subscriber_id, so
     * isLoggedIn turns false and lastRefreshTime reads 0.
     */
    override fun clearSessionData() =
        remove("selected_member_id", "session_token", "sso_token", "logged_in", "last_refresh_time", "subscriber_id")

    // With the session's member (sessionId), so that an unknown member is asked for no more.
    override fun clearSessionPrefs() = remove("selected_member_id", "session_token", "last_refresh_time")
    /**
     * Looks inside the stored operator web links map rather than at store keys, so it is true only
     * for link keys that setOperatorWebLinks saved.
     */
    override fun containsKey2(key: String): Boolean = readMap("operator_web_links").containsKey(key)
    // The settings' members row marks the selected member.
    override fun getAccountDetail(): String = readString("selected_member_id")
    override fun getAccountLabel(): String = readString("account_label")
    /**
     * Same answer as getAuthenticationApi.
     */
    override fun getAuthenticationApi2(): AuthenticationApi = getAuthenticationApi()
    override fun getBaseUrl(): String? = readNullableString("base_url")
    override fun getBitrateList(): List<Int> = readList("d2g_bitrates", INT_LIST_TYPE)
    override fun getBrand(): String = readString("brand")
    // The receiver that the developer settings name (chromecast_id), else the flavour's.
    override fun getCastAppId(): String? = getChromecastId()?.takeIf { it.isNotBlank() } ?: flavorConstants.CHROMECAST_RECEIVER_APP_ID
    /**
     * Raw value; getCastAppId is the one that skips a blank id and falls back to the flavour.
     */
    override fun getChromecastId(): String? = readNullableString("chromecast_id")
    override fun getCommunity(): String = readString("community")
    // The provision's consent.enabled, which ConsentManager2 stores through setAutoPlay.
    override fun getConsentEnabled(): Boolean = readBoolean("auto_play")
    override fun getContactId(): String? = readNullableString("contact_id")
    override fun getCpesUrl(): String? = readNullableString("cpes_url")
    override fun getCustomTvapiEndpoint(): String? = readNullableString("custom_tvapi_endpoint")
    override fun getDeviceCacheTime(): Int = readInt("device_cache_time")
    override fun getDeviceKey(): String? = readNullableString("device_key")
    override fun getEnvironment(): String = readString("environment")
    override fun getEnvironmentName(): String? = readNullableString("environment_name")
    /**
     * Null when never stored, unlike the Long getters that turn a missing key into 0.
     */
    override fun getEventsDelaySeconds(): Long? = readNullableLong("events_delay_seconds")
    override fun getExpiryDuration(): Int = readInt("expiry_duration")
    override fun getFailedPinAttempts(): Long = readLong("failed_pin_attempts")
    override fun getFavouritesCacheDuration(): Int = readInt("favourites_cache_duration")
    override fun getFutureDaysCount(): Int = readInt("epg_future_days")
    override fun getIdx(): String? = readNullableString("idx")
    override fun getIdxId(): String? = readNullableString("idx_id")
    override fun getInboxExpiration(): Int = readInt("inbox_expiration")
    override fun getLastNorvaRenTime(): Long = readLong("last_norva_ren_time")
    override fun getLastProfileId(): String = readString("last_profile_id")
    override fun getLastWrongPinTime(): Long = readLong("last_wrong_pin_time")
    override fun getLoginRequestData(): String? = readNullableString("login_request_data")
    override fun getMarkersCacheTime(): Int = readInt("markers_cache_time")
    // The account's member limit, which the members call stores (setMaxMembers).
    override fun getMemberFlags(): Int = readInt("max_members")
    override fun getMemberId(): String? = readNullableString("member_id")
    /**
     * Reads the same max_members key as getMemberFlags.
     */
    override fun getMemberSettings(): Int = readInt("max_members")
    override fun getMembersCacheDuration(): Int = readInt("members_cache_duration")
    override fun getPassword(): String? = readNullableString("password")
    override fun getPastDaysCount(): Int = readInt("epg_past_days")
    override fun getPingInterval(): Int = readInt("qos_ping_interval")
    override fun getPlayerVariant(): String? = readNullableString("player_variant")
    override fun getPreferredIso3Languages(): List<String> = readList("preferred_audio_languages", STRING_LIST_TYPE)
    override fun getPushToken(): String? = readNullableString("push_token")
    override fun getQualityType(): String? = readNullableString("quality_type")
    override fun getSecretCode(): String? = readNullableString("secret_code")
    /**
     * selected_member_id is also read by sessionId and getAccountDetail, with the helper default
     * rather than null; clearSessionData and clearSessionPrefs remove it.
     */
    override fun getSelectedMemberId(): String? = readNullableString("selected_member_id")
    /**
     * Holds either a value from setSession or the pairing secret saved by savePairing.
     */
    override fun getSessionToken(): String? = readNullableString("session_token")
    override fun getSettingsExpirationTime(): Int = readInt("settings_expiration_time")
    override fun getSsoToken(): String? = readNullableString("sso_token")
    override fun getStoredPlatform(): String? = readNullableString("platform")
    override fun getTelroFenAnalyticsUrl(): String? = readNullableString("telrofen_analytics_url")
    override fun getTelroFenDomainNames(): String? = readNullableString("telrofen_domain_names")
    /**
     * Falls back to -1 instead of readInt's usual 0, so an unset level differs from a stored 0;
     * setTelrofenLogLevel writes the same key.
     */
    override fun getTelroFenLogLevel(): Int = readInt("telrofen_log_level", -1)
    override fun getTranslationsUrl(): String? = readNullableString("translations_url")
    /**
     * Returns endpoint, so the custom-or-flavour choice applies here too.
     */
    override fun getTvApiEndpoint(): String? = endpoint
    override fun getUpsellOption(): String? = readNullableString("upsell_option")
    /**
     * Only a missing key falls back to the flavour's usabillaId; a stored blank id is returned as
     * is, unlike endpoint and getCastAppId.
     */
    override fun getUsabillaFormId(): String? = readNullableString("usabilla_form_id") ?: flavorConstants.usabillaId
    override fun getUserAccountId(): String? = readNullableString("user_account_id")
    override fun getUserId(): String? = readNullableString("user_id")
    override fun getUserStatus(): String = readString("user_status")
    override fun getUsername(): String? = readNullableString("username")
    override fun getVariables(): Map<String, String> = readMap("label_variables")
    /**
     * Tests key presence, so any stored token, blank included, counts; setSession(null),
     * clearSession, clearSessionData and clearSessionPrefs make it false.
     */
    override fun hasSession(): Boolean = preferences.contains("session_token")

    /**
     * True with a non-blank SSO token, or with both username and password present; e.g. a stored
     * username without a password and no token gives false.
     */
    override fun hasStoredCredentials(): Boolean =
        !getSsoToken().isNullOrBlank() || (getUsername() != null && getPassword() != null)

    /**
     * Reads the Long count and writes it back plus one, e.g. 2 becomes 3; with no key it starts
     * from 0 and stores 1, and resetFailedPinAttempts removes the key so counting starts over.
     */
    override fun incrementFailedPinAttempts() = write("failed_pin_attempts", getFailedPinAttempts() + 1)
    override fun isAnalyticsTrackingAllowed(): Boolean = readBoolean("analytics_tracking_allowed")
    override fun isAutoLoginAllowed(): Boolean = readBoolean("auto_login_allowed")
    /**
     * Also read by isDownloadOnWifiOnly and isWifiOnlyDownloadEnabled; setCellularBlocked writes
     * it.
     */
    override fun isCellularBlocked(): Boolean = readBoolean("cellular_blocked")
    /**
     * Reads wifi_only, the wifiOnly property's key, not cellular_blocked.
     */
    override fun isCellularPlaybackBlocked(): Boolean = readBoolean("wifi_only")
    // The consent pop-up is done with once the session says the user has answered it.
    override fun isConsentDismissed(): Boolean = consentGiven
    /**
     * Same as getConsentEnabled, so it reads the auto_play key.
     */
    override fun isConsentFlowEnabled(): Boolean = getConsentEnabled()
    override fun isDataSaverEnabled(): Boolean = readBoolean("data_saver_enabled")
    /**
     * Only a stored 1 counts: 0, 2 or an absent key all give false; this is a separate key from
     * the demo property.
     */
    override fun isDemoUser(): Boolean = readInt("demo_mode") == 1
    // Downloads' Wi-Fi-only rule is the switch that the download quality screen writes (setCellularBlocked).
    override fun isDownloadOnWifiOnly(): Boolean = isCellularBlocked()
    override fun isFavoritesEnabled(): Boolean = readBoolean("favorites_enabled")
    /** Firebase (and the messaging SDK) runs as the provision's consents allow it (ConsentManager2 writes them). */
    override fun isFirebaseEnabled(): Boolean = readBoolean("firebase_consent", flavorConstants.isFirebaseEnabled)
    override fun isFlagSet(): Boolean = readBoolean("flag_set")
    /** Logged in: by the legacy log-in's flag, or while a TV API SSO token is stored (log-out clears both). */
    override fun isLoggedIn(): Boolean = readBoolean("logged_in") || !getSsoToken().isNullOrBlank()
    // Choosing the member at the start is on until the user switches it off in the members screens.
    override fun isMembersChoiceEnabled(): Boolean = readBoolean("members_choice_enabled", true)
    override fun isMenuOptionEnabled(): Boolean = readBoolean("menu_option_enabled")
    override fun isMenuOptionShown(): Boolean = readBoolean("menu_option_shown")
    override fun isMigrationDone(): Boolean = readBoolean("migration_done")
    override fun isOptionActive(): Boolean = readBoolean("option_active")
    /** The logged-in flag of the settings screen (ProfileViewModel.isLoggedIn): the same as isLoggedIn. */
    override fun isOptionAvailable(): Boolean = isLoggedIn()
    /**
     * payment_enabled is separate from isPurchaseEnabled's purchase_enabled, though both fall back
     * to the same flavour flag.
     */
    override fun isPaymentEnabled(): Boolean = readBoolean("payment_enabled", flavorConstants.isInAppPurchaseEnabled)
    override fun isProvisioned(): Boolean = readBoolean("provisioned")
    override fun isPushTokenRequested(): Boolean = readBoolean("push_token_requested")
    override fun isRememberQuality(): Boolean = readBoolean("remember_quality")
    override fun isRootCheckEnabled(): Boolean = readBoolean("device_integrity_check")
    override fun isShowKeywords(): Boolean = readBoolean("show_keywords")
    override fun isShowTranslationKeys(): Boolean = readBoolean("show_translation_keys")
    override fun isShowWeblateKeywords(): Boolean = readBoolean("show_weblate_keywords")
    /**
     * The flavour's isSsoEnabled decides until sso_enabled is stored.
     */
    override fun isSsoEnabled(): Boolean = readBoolean("sso_enabled", flavorConstants.isSsoEnabled)
    override fun isTelroFenEnabled(): Boolean = readBoolean("telrofen_enabled")
    override fun isTranslationsUat(): Boolean = readBoolean("translations_uat")
    override fun isTvApiDebugEnabled(): Boolean = readBoolean("tvapi_debug_enabled")
    override fun isTvMode(): Boolean = readBoolean("tv_mode")
    /**
     * Same translations_uat key as isTranslationsUat.
     */
    override fun isUat(): Boolean = readBoolean("translations_uat")
    override fun isUserFlagSet(): Boolean = readBoolean("user_flag_set")
    override fun isWifiOnlyDownloadEnabled(): Boolean = isCellularBlocked()
    override fun onSsoTokenSaved() = Unit
    override fun profileExpiration(): Int = readInt("profile_expiration")
    override fun recordingsExpiration(): Int = readInt("recordings_expiration")
    override fun remindersExpiryTime(): Int = readInt("reminders_expiry_time")
    override fun resetFailedPinAttempts() = remove("failed_pin_attempts")
    override fun saveLanguageCode(languageCode: String?) = write("language_code", languageCode)
    /**
     * Stores the wall-clock time in epoch milliseconds at the moment of the call;
     * getLastNorvaRenTime reads it back, 0 before the first save.
     */
    override fun saveLastNorvaRenTime() = write("last_norva_ren_time", System.currentTimeMillis())
    /**
     * Epoch milliseconds, so a caller comparing it with System.currentTimeMillis gets the elapsed
     * time.
     */
    override fun saveLastWrongPinTime() = write("last_wrong_pin_time", System.currentTimeMillis())
    override fun saveSsoToken(token: String) = write("sso_token", token)
    override fun setAppsflyerConsent(value: Boolean) = write("appsflyer_consent", value)
    override fun setAvailableLanguages(value: List<String>) = write("available_languages", value)
    override fun setBaseUrl(value: String) = write("base_url", value)
    override fun setCacheValiditySeconds(value: Int) = write("cache_validity_seconds", value)
    override fun setCallCenterNumber(value: String?) = write("call_center_number", value)
    override fun setCellularBlocked(value: Boolean) = write("cellular_blocked", value)
    override fun setChannelLogoUrl(value: String) = write("channel_logo_url", value)
    override fun setChromecastId(value: String?) = write("chromecast_id", value)
    override fun setConsentsChanged(value: Boolean) = write("consents_changed", value)
    override fun setCountryFlagsBaseUrl(value: String?) = write("country_flags_base_url", value)
    override fun setCsatBaseUrl(value: String?) = write("csat_base_url", value)
    override fun setD2gBitrates(value: List<Int>) = write("d2g_bitrates", value)
    /**
     * isDemoUser compares this Int with 1.
     */
    override fun setDemoMode(value: Int) = write("demo_mode", value)
    override fun setDeviceId(value: String) = write("device_id", value)
    override fun setDeviceIntegrityCheck(value: Boolean) = write("device_integrity_check", value)
    override fun setDiscoveryPageName(value: String?) = write("discovery_page_name", value)
    override fun setEnvironment(value: String?) = write("environment", value)
    override fun setEpgCollection(value: String) = write("epg_collection", value)
    override fun setEpgFutureDays(value: Int) = write("epg_future_days", value)
    override fun setEpgPastDays(value: Int) = write("epg_past_days", value)
    override fun setEpisodesCollection(value: String) = write("episodes_collection", value)
    override fun setErrorInterval(value: Int) = write("error_interval", value)
    override fun setFirebaseConsent(value: Boolean) = write("firebase_consent", value)
    override fun setHasPickMixChannel(value: Boolean) = write("has_pick_mix_channel", value)
    override fun setIdx(value: String?) = write("idx", value)
    override fun setInstallationId(value: String) = write("installation_id", value)
    override fun setLabelVariables(value: Map<String, String>) = write("label_variables", value)
    override fun setLivetvCollection(value: String) = write("livetv_collection", value)
    override fun setLoggedIn(value: Boolean) = write("logged_in", value)
    /**
     * Null removes the key instead of storing a number.
     */
    override fun setMarkerUpdateInterval(value: Int?) = write("marker_update_interval", value)
    override fun setMaxMembers(value: Int) = write("max_members", value)
    override fun setMemberId(value: String) = write("member_id", value)
    override fun setMembersChoiceEnabled(value: Boolean) = write("members_choice_enabled", value)
    override fun setMembersEnabled(value: Boolean) = write("members_enabled", value)
    override fun setMigrationDone(value: Boolean) = write("migration_done", value)
    override fun setMinVersion(value: Int) = write("min_version", value)
    /**
     * Reads min_version from setMinVersion; getSavedVersionCode returns the same number.
     */
    override fun getForcedUpdateVersionCode(): Int = readInt("min_version")
    override fun getSavedVersionCode(): Int = getForcedUpdateVersionCode()
    override fun setOnDemandComponentId(value: String) = write("on_demand_component_id", value)
    override fun setOperatorWebLinks(value: Map<String, String>) = write("operator_web_links", value)
    override fun setPgDefaultLevel(value: Int) = write("pg_default_level", value)
    override fun setPlayerVariant(value: String?) = write("player_variant", value)
    override fun setPreferredAudioLanguages(value: List<String>) = write("preferred_audio_languages", value)
    override fun setProvisioned(value: Boolean) = write("provisioned", value)
    override fun setPushToken(value: String?) = write("push_token", value)
    override fun setPushTokenRequested(value: Boolean) = write("push_token_requested", value)
    override fun setPushTokenSent(value: Boolean) = write("push_token_sent", value)
    override fun setQosPingInterval(value: Int) = write("qos_ping_interval", value)
    override fun setQualityType(value: String?) = write("quality_type", value)
    override fun setRelatedCollection(value: String) = write("related_collection", value)
    override fun setRememberQuality(value: Boolean) = write("remember_quality", value)
    override fun setSelectedMemberId(value: String) = write("selected_member_id", value)
    /**
     * Null removes session_token, making hasSession false.
     */
    override fun setSession(value: String?) = write("session_token", value)
    override fun setShowKeywords(value: Boolean) = write("show_keywords", value)
    override fun setShowWeblateKeywords(value: Boolean) = write("show_weblate_keywords", value)
    override fun setSimplifyLivePlayer(value: Boolean) = write("simplify_live_player", value)
    override fun setSsoToken(value: String) = write("sso_token", value)
    override fun setStrictFfwdEnabled(value: Boolean) = write("strict_ffwd_enabled", value)
    override fun setSuggestionsQuery(value: String) = write("suggestions_query", value)
    override fun setSupportedPvrVariants(value: List<PvrVariant>) = write("supported_pvr_variants", value)
    override fun setTelrofenDomainNames(value: String?) = write("telrofen_domain_names", value)
    override fun setTelrofenEnabled(value: Boolean) = write("telrofen_enabled", value)
    override fun setTelrofenLogLevel(value: Int) = write("telrofen_log_level", value)
    override fun setTelrofenService(value: String?) = write("telrofen_service", value)
    override fun setTermsAndConditionsUrl(value: String?) = write("terms_and_conditions_url", value)
    override fun setTranslationsUrl(value: String?) = write("translations_url", value)
    override fun setUpsellOption(value: String?) = write("upsell_option", value)
    override fun setUsabillaFormId(value: String?) = write("usabilla_form_id", value)
    override fun zenvotoCredentialsKey(): String = readString("zenvoto_credentials_key")

    /**
     * SharedPreferences reads its file on a background thread, and getAll blocks until that read
     * ends; the returned map is discarded, so the call only waits for the load.
     */
    override fun load() {
        preferences.all
    }

    /**
     * getString gets null as its own default so the elvis can apply the caller's default; a key
     * stored with another type makes getString throw ClassCastException.
     */
    private fun readString(key: String, default: String = ""): String = preferences.getString(key, null) ?: default

    private fun readNullableString(key: String): String? = preferences.getString(key, null)

    /**
     * An absent key gives the default, false unless the caller passes one such as a flavour flag;
     * a stored false is returned as false.
     */
    private fun readBoolean(key: String, default: Boolean = false): Boolean = preferences.getBoolean(key, default)

    private fun readInt(key: String, default: Int = 0): Int = preferences.getInt(key, default)

    /**
     * contains separates a missing key from a stored 0, e.g. no key gives null and a stored 0
     * gives 0; the 0 passed to getInt is never used.
     */
    private fun readNullableInt(key: String): Int? = if (preferences.contains(key)) preferences.getInt(key, 0) else null

    private fun readLong(key: String, default: Long = 0L): Long = preferences.getLong(key, default)

    /**
     * Same presence check as readNullableInt, for Long values.
     */
    private fun readNullableLong(key: String): Long? = if (preferences.contains(key)) preferences.getLong(key, 0L) else null

    /**
     * runCatching turns a parse failure into null, so stored text that Gson rejects reads like a
     * missing key; the type must be a full generic Type such as the companion tokens for lists and
     * maps.
     */
    private fun <T> readJson(key: String, type: Type): T? =
        preferences.getString(key, null)?.let { runCatching { gson.fromJson<T>(it, type) }.getOrNull() }

    private fun <T> readList(key: String, type: Type): List<T> = readJson(key, type) ?: emptyList()

    private fun readMap(key: String): Map<String, String> = readJson(key, STRING_MAP_TYPE) ?: emptyMap()

    /**
     * Matches the stored text against each constant's name exactly and case-sensitively, e.g.
     * "TVAPI" finds the TVAPI constant while "tvapi" or a renamed constant falls back to default;
     * reified T is needed to list the enum's values.
     */
    private inline fun <reified T : Enum<T>> readEnum(key: String, default: T): T =
        readNullableString(key)?.let { name -> enumValues<T>().firstOrNull { it.name == name } } ?: default

    /**
     * Picks the storage by runtime type: null removes the key, String, Boolean, Int and Long use
     * their own put calls, enums store their name, and anything else becomes Gson JSON text. A
     * Float or Double therefore ends up as JSON text and must be read with readJson.
     */
    private fun write(key: String, value: Any?) {
        val editor = preferences.edit()
        when (value) {
            // Removing instead of storing keeps nullable getters consistent: the next read finds
            // no key and returns null or the default.
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Enum<*> -> editor.putString(key, value.name)
            else -> editor.putString(key, gson.toJson(value))
        }
        // apply updates memory at once and writes the file in the background, so a following read
        // sees the value but a process kill right after can lose it.
        editor.apply()
    }

    /**
     * One editor and one apply for all keys, so the removals land together.
     */
    private fun remove(vararg keys: String) {
        val editor = preferences.edit()
        keys.forEach { editor.remove(it) }
        editor.apply()
    }

    /**
     * After this getDownloadSessions returns an empty list and the next saveDownloadSession starts
     * a new list.
     */
    override fun clearDownloadSessions() = remove("download_sessions")
    /**
     * The default ondemand applies only while no component id is stored; setOnDemandComponentId
     * replaces it.
     */
    override fun getOnDemandComponentId(): String = readString("on_demand_component_id", "ondemand")

    companion object {
        // File name of the store; changing it starts from an empty store, since existing values
        // stay under the old name.
        private const val PREFERENCES_NAME = "user_preferences"

        // Returned by getAssetCuePoints when nothing usable is stored.
        private val DEFAULT_CUE_POINTS = AssetCuePoints(vod = 30, catchup = 30, pvr = 15, epg = 15)

        // Anonymous TypeToken subclasses keep the generic argument at runtime, which Gson needs to
        // build typed elements instead of generic maps.
        private val STRING_LIST_TYPE: Type = object : TypeToken<List<String>>() {}.type
        private val INT_LIST_TYPE: Type = object : TypeToken<List<Int>>() {}.type
        private val PVR_VARIANT_LIST_TYPE: Type = object : TypeToken<List<PvrVariant>>() {}.type
        private val STRING_MAP_TYPE: Type = object : TypeToken<Map<String, String>>() {}.type
        private val ASSET_LABEL_LIST_TYPE: Type = object : TypeToken<List<AssetLabelResponse>>() {}.type
        private val USER_LABEL_LIST_TYPE: Type = object : TypeToken<List<UserLabel>>() {}.type
        private val DOWNLOAD_SESSION_LIST_TYPE: Type = object : TypeToken<List<DownloadPlaybackSession>>() {}.type
    }

    override fun setDeviceRooted(value: Boolean) = write("device_rooted", value)
    override fun isBlockRootedDevices(): Boolean = readBoolean("block_rooted_devices")
    override fun isBetaFeaturesEnabled(): Boolean = readBoolean("beta_features_enabled")
    override fun setBetaFeaturesEnabled(value: Boolean) = write("beta_features_enabled", value)
    override fun isMemberSessionActive(): Boolean = readBoolean("member_session_active")
    override fun isAdultContentBlocked(): Boolean = readBoolean("adult_content_blocked")
    override fun setResendEnabled(value: Boolean) = write("resend_enabled", value)
    override fun setResendTime(value: Long) = write("resend_time", value)
    /**
     * 0 until setResendTime stores a value.
     */
    override fun getResendTime(): Long = readLong("resend_time")
    override fun isTranslationsDebugEnabled(): Boolean = readBoolean("translations_debug_enabled")
    override fun setTranslationsDebugEnabled(value: Boolean) = write("translations_debug_enabled", value)
    override fun isLoginSwitchEnabled(): Boolean = readBoolean("login_switch_enabled")
    override fun setLoginSwitchEnabled(value: Boolean) = write("login_switch_enabled", value)
    override fun setIdChangeInProgress(value: Boolean) = write("id_change_in_progress", value)
    /**
     * Writes the custom_tvapi_endpoint key that endpoint and getCustomTvapiEndpoint read; null
     * clears the override, so endpoint returns the flavour's value again.
     */
    override fun setTvApiEndpoint(value: String?) = write("custom_tvapi_endpoint", value)
    /**
     * Each of these collection getters falls back to its own fixed name until the matching setter
     * stores one, e.g. episodes until setEpisodesCollection runs.
     */
    override fun getEpisodesCollection(): String = readString("episodes_collection", "episodes")
    override fun getRelatedCollection(): String = readString("related_collection", "related")
    override fun getLivetvCollection(): String = readString("livetv_collection", "livetv")
}
