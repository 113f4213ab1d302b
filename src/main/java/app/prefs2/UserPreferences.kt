/*
 * Declares the contract for a preference store built on Android SharedPreferences: typed getters,
 * setters, resets and properties that implementations supply. Only two members carry code here,
 * readPrefs and observe. Both take a lambda whose receiver is this store, so callers can combine
 * several reads into one call. readPrefs runs that lambda once on Dispatchers.IO and returns its
 * result. observe registers a change listener on getSharedPreferences(), sends the lambda's first
 * result, re-runs it after each change and emits only values that differ, then removes the
 * listener when collection ends.
 */
package app.prefs2

import android.content.SharedPreferences
import app.components.PvrVariant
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Every member except readPrefs and observe is abstract, so an implementation must provide all of
 * them. The two default methods depend only on getSharedPreferences() and on whichever other
 * members the passed lambda reads.
 */
interface UserPreferences {
    fun setValue1(value: Boolean)
    fun setAutoPlay(value: Boolean)
    fun setValue3(value: Int)
    fun setValue4(value: Boolean)
    fun getValue5(): Long
    fun setValue6(value: Boolean)
    fun getValue7(): String
    fun setValue8(value: String)
    fun setValue9(value: Boolean)
    fun setValue10(value: String)
    fun getValue11(): List<String>
    fun resetValue12()
    fun setValue13(value: String)
    fun setValue14(value: List<String>)
    fun setValue15(value: String)
    fun getValue16(): String
    fun getValue17(): Boolean
    fun setValue18(value: String)
    fun setValue19(value: Boolean)
    fun resetValue20()
    fun setValue21(value: String)
    fun getValue22(): Map<String, String>
    fun getValue23(): Boolean
    fun getValue24(): Boolean
    fun getValue25(): Int
    fun setValue26(value: Long)
    fun getValue27(): Boolean
    fun getValue28(): String
    fun getAssetLabels(): List<AssetLabelResponse>
    fun setValue30(value: Int)
    fun getValue31(): Boolean
    fun getValue32(): String
    fun setValue33(value: String)
    fun setValue34(value: String)
    fun setValue35(value: Boolean)
    fun setValue36(value: Boolean)
    fun resetValue37()
    fun setValue38(value: String)
    fun getValue39(): String
    fun getValue40(): Boolean
    fun setValue41(value: Long)
    fun setValue42(value: String)
    fun setValue43(value: Int)
    fun setValue44(value: String)
    fun setValue45(value: Int)
    fun getValue46(): Int
    fun setValue47(value: Map<String, String>)
    suspend fun getTranslated(translator: TranslationService, key: String): String
    fun setValue49(value: String)
    fun getValue50(): Boolean
    fun getValue51(): String
    /**
     * These listeners get every key change. observe below does not go through this pair: it
     * registers its own listener directly on getSharedPreferences().
     */
    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)
    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)
    fun setValue54(memberId: String)
    fun getValue55(): Boolean
    fun getValue56(): String
    fun getValue57(): List<PvrVariant>
    fun setAuthenticationApi(value: AuthenticationApi)
    fun getValue59(): String
    fun setValue60(value: Boolean)
    fun getValue61(): Long
    fun getValue62(): String
    /**
     * observe calls this getter twice, once to register and once to unregister. It must return the
     * same instance both times, or the listener removed when collection ends is not removed from
     * the store it was added to.
     */
    fun getSharedPreferences(): SharedPreferences
    /** Reads the whole store once, so that later reads don't wait for the file. */
    fun load()
    fun setValue64(value: String)
    fun setValue65(value: Int)
    fun setValue66(value: Int?)
    fun setValue67(value: String)
    fun setValue68(value: Boolean)
    fun setValue69(value: String)
    fun getValue70(): String

    /**
     * The lambda runs with this store as receiver inside withContext(Dispatchers.IO), so blocking
     * reads stay off the caller's thread. Its return value, or any exception it throws, passes
     * straight back to the suspending caller. For example, readPrefs { getUserName() to
     * isLoggedIn() } does both reads in a single dispatcher switch and returns a Pair.
     */
    suspend fun <T> readPrefs(prefs: UserPreferences.() -> T): T = withContext(Dispatchers.IO) { prefs() }

    fun setValue72(value: Map<String, String>)
    fun setValue73(value: Boolean)
    fun saveDownloadSession(session: DownloadPlaybackSession)
    fun setValue75(value: Boolean)
    fun setValue76(value: Boolean)
    fun getValue77(): Int
    fun getValue78(): Int
    fun setParentalIconType(value: PGIconType)
    fun setValue80(value: String)
    fun getValue81(): Int?
    val pvrVariant: PvrVariant
    fun getValue83(): String
    fun setValue84(show: Boolean)
    fun setValue85(value: String)

    // Emits the current value, then emits again whenever a preference change yields a different value.
    fun <T> observe(prefs: UserPreferences.() -> T): Flow<T> = callbackFlow {
        // Starts as null, but the locked block below replaces it with the first read before any
        // listener re-read can compare against it.
        var lastValue: T? = null
        // Re-reads run one at a time, after the first value, so that emissions keep their order.
        val mutex = Mutex()
        // The listener ignores both its store and key arguments, so a change to any key triggers a
        // re-read. For example, with observe { isLoggedIn() }, a change to an unrelated key
        // re-reads the same Boolean and emits nothing. The listener lives in a local captured by
        // the awaitClose block, so it stays strongly reachable while the flow is collected.
        // SharedPreferences holds registered listeners only weakly.
        val onPreferenceChanged = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            launch(Dispatchers.IO) {
                // Each change launches a separate coroutine in the callbackFlow's scope, so
                // pending re-reads are cancelled when the flow closes. The lock makes them run one
                // at a time. It does not guarantee they run in the order the changes arrived,
                // because launched coroutines may reach the lock in any order.
                mutex.withLock {
                val newValue = prefs()
                // Comparison uses equals. Lists and data classes with equal contents therefore
                // don't re-emit. A type T that doesn't override equals compares by identity, so a
                // fresh instance from each read counts as a change and is emitted every time.
                if (lastValue != newValue) {
                    lastValue = newValue
                    // send suspends when the channel buffer is full. Because it runs while holding
                    // the lock, a slow collector also delays later re-reads rather than making
                    // them drop values.
                    send(newValue)
                }
                }
            }
        }

        // The lock is taken before registering the listener. A change that fires right after
        // registration then waits until the first value has been sent and stored in lastValue.
        // Without the lock, a callback could compare against null and emit ahead of the initial
        // value.
        mutex.withLock {
        getSharedPreferences().registerOnSharedPreferenceChangeListener(onPreferenceChanged)

        // The first read and its send both run on the IO dispatcher. The result becomes lastValue
        // only after send has returned.
        lastValue = withContext(Dispatchers.IO) {
            val initialValue = prefs()
            // The first value is always sent, even when it is null or equal to a value seen
            // earlier, so every collector starts with the current state.
            send(initialValue)
            initialValue
        }
        }

        // awaitClose keeps the producer suspended until the collector cancels or the channel
        // closes. callbackFlow fails with an IllegalStateException if the block returns without
        // it.
        awaitClose {
            // Unregistering here stops further callbacks from launching re-reads once collection
            // has ended.
            getSharedPreferences().unregisterOnSharedPreferenceChangeListener(onPreferenceChanged)
        }
    }

    fun setValue87(value: Boolean)
    fun getValue88(): String
    fun setValue89(value: String)
    fun getValue90(): String
    fun getValue91(): Boolean
    /**
     * The parameter is nullable, so getDeviceEntry() below also returns a nullable type, and
     * callers must handle null.
     */
    fun setDeviceEntry(value: DeviceEntry?)
    fun getValue93(): String
    fun setValue94(value: String)
    fun getValue95(): Boolean
    fun getValue96(): Boolean
    fun setValue97(value: Int)
    fun getAuthenticationApi(): AuthenticationApi
    fun getValue99(): Boolean
    fun getValue100(): Long
    fun getValue101(): String
    fun getValue102(): Long
    fun getAssetCuePoints(): AssetCuePoints
    fun setValue104(value: String)
    fun setValue105(value: String)
    fun getValue106(): String
    fun getValue107(): String
    fun setValue108(value: String)
    fun getValue109(): String
    fun getValue110(): Boolean
    fun getDeviceEntry(): DeviceEntry?
    fun setValue112(value: String)
    fun setValue113(value: Long)
    fun getValue114(): String
    fun getValue115(): Boolean
    fun getValue116(): String
    fun setValue117(value: Int)
    fun setValue118(value: Boolean)
    fun setValue119(value: List<Int>)
    fun setValue120(value: List<String>)
    fun resetValue121()
    fun getGson(): Gson
    fun getValue123(): String
    fun getValue124(): Boolean
    fun getValue125(): Boolean
    fun getValue126(): Int
    /**
     * Nullable here, and setCountryCode accepts null, so a stored null can come back to callers.
     */
    fun getCountryCode(): String?
    fun getDeviceId(): String
    fun getFirebaseInstanceId(): String
    fun getLanguageCode(): String
    fun getResellerId(): String
    fun getUserGUID(): String
    fun getUserLabels(): List<UserLabel>
    fun getUserLogin(): String
    fun getUserName(): String
    fun setValue136(value: String)
    fun setAssetCuePoints(value: AssetCuePoints)
    fun getValue138(): String
    fun setValue139(value: String)
    fun getValue140(): Long
    fun setValue141(value: Boolean)
    fun setValue142(value: Int)
    fun setValue143(value: Long)
    fun setValue144(value: Int)
    fun getParentalIconType(): PGIconType
    fun setValue146(value: String)
    fun getValue147(): String
    fun getValue148(): String
    fun setValue149(value: String)
    fun getValue150(): List<Int>
    fun getValue151(): String
    fun setValue152(value: Boolean)
    fun setValue153(value: Boolean)
    /**
     * The setter and getStopMarker() both use a nullable TvApiStopMarker, so null passes through
     * both directions.
     */
    fun setStopMarker(value: TvApiStopMarker?)
    fun getStopMarker(): TvApiStopMarker?
    fun setValue156(value: String)
    fun getValue157(): Boolean
    fun setValue158(value: String)
    fun getValue159(): String
    fun setValue160(value: Boolean)
    fun setValue161(value: String)
    fun setValue162(value: String)
    fun setValue163(value: Boolean)
    fun setValue164(value: String)
    fun setValue165(value: String?)
    fun getValue166(): Boolean
    fun getValue167(): String
    fun resetValue168()
    fun setValue169(value: String)
    fun setValue170(value: Boolean)
    fun setValue171(value: String)
    fun getValue172(): Boolean
    fun getValue173(): Long
    fun setValue174(value: String)
    fun setValue175(value: List<PvrVariant>)
    fun savePairing(pairHash: PairHash, mode: Int)
    fun setValue177(value: String)
    fun getValue178(): Boolean
    fun getValue179(): String
    fun containsKey(key: String): Boolean
    fun setValue181(value: Int)
    fun getValue182(): Boolean
    fun getValue183(): Int
    fun getValue184(): String
    fun resetValue185()
    fun getValue186(): String
    fun resetValue187()
    fun getValue188(): Int
    fun getValue189(): Boolean
    fun getValue190(): Boolean
    fun getValue191(): List<String>
    fun setValue192(value: String)
    fun getValue193(): Int
    fun setValue194(value: Boolean)
    fun setValue195(value: String)
    fun setValue196(value: Boolean)
    fun setValue197(value: Int)
    fun getValue198(): Int
    fun getValue199(): String
    fun getValue200(): Boolean
    fun getDownloadSessions(): List<DownloadPlaybackSession>
    fun getValue202(): Boolean
    fun setValue203(value: String)
    fun setValue204(value: Boolean)
    fun setUserLabels(value: List<UserLabel>)
    fun setValue206(value: String)
    fun getValue207(): String
    fun getValue208(): Long
    fun setAssetLabels(value: List<AssetLabelResponse>)
    fun getValue210(): Boolean
    fun setValue211(value: String)

    /**
     * A val in an interface only promises a getter. Two reads can return different values if the
     * store changes between them, so read once when a value must stay consistent.
     */
    val bitrateLimit: Int
    val isAnalyticsEnabled: Boolean
    /**
     * The var members in this block are writable through the interface itself, unlike the vals
     * around them, which have no setter here.
     */
    var lastRefreshTime: Long
    var selectedQuality: Int
    var wifiOnly: Boolean
    val aesKey: String?
    val allLanguages: List<String>
    val assetsQuery: String
    val availablePvrVariants: List<PvrVariant>
    val cacheExpiry: Int
    val countdownDuration: Long
    val countryFlagsBaseUrl: String?
    val currentKeyDate: Long
    val endpoint: String
    /** The legacy IDX index server that the settings point at (custom_idx_server), or null for the flavour's. */
    val customIdxServer: String?
    val fingerprintUrl: String?
    val isBitrateCapEnabled: Boolean
    val isLowBitrateDisabled: Boolean
    val isPurchaseEnabled: Boolean
    val pgLevel: Int
    val sessionId: String
    val strictFastForward: Boolean
    var subscriberId: String?
    val tvapiEndpointOverride: String?

    fun <T> subscribe(prefs: UserPreferences.() -> T): Flow<T>
    /**
     * Has the same receiver-lambda shape as readPrefs, and subscribe above matches observe. Both
     * are abstract, though, so their threading and emission rules come from the implementation,
     * not from the default methods in this interface.
     */
    suspend fun <T> getAsync(prefs: UserPreferences.() -> T): T
    fun ageRatingSettings(): PGIconType
    fun areMembersEnabled(): Boolean
    fun clearLoginData()
    fun clearMember()
    fun clearSession()
    fun clearSessionData()
    fun clearSessionPrefs()
    fun containsKey2(key: String): Boolean
    fun getAccountDetail(): String
    fun getAccountLabel(): String
    fun getAuthenticationApi2(): AuthenticationApi
    fun getBaseUrl(): String?
    fun getBitrateList(): List<Int>
    fun getBrand(): String
    fun getCastAppId(): String?
    fun getChromecastId(): String?
    fun getCommunity(): String
    fun getConsentEnabled(): Boolean
    fun getContactId(): String?
    fun getCpesUrl(): String?
    fun getCustomTvapiEndpoint(): String?
    fun getDeviceCacheTime(): Int
    fun getDeviceKey(): String?
    fun getEnvironment(): String
    fun getEnvironmentName(): String?
    fun getEventsDelaySeconds(): Long?
    fun getExpiryDuration(): Int
    /**
     * Returns a Long, while incrementFailedPinAttempts and resetFailedPinAttempts below take no
     * arguments and return nothing. Callers read the count only through this getter.
     */
    fun getFailedPinAttempts(): Long
    fun getFavouritesCacheDuration(): Int
    fun getFutureDaysCount(): Int
    fun getIdx(): String?
    fun getIdxId(): String?
    fun getInboxExpiration(): Int
    fun getLastNorvaRenTime(): Long
    fun getLastProfileId(): String
    fun getLastWrongPinTime(): Long
    fun getLoginRequestData(): String?
    fun getMarkersCacheTime(): Int
    fun getMemberFlags(): Int
    fun getMemberId(): String?
    fun getMemberSettings(): Int
    fun getMembersCacheDuration(): Int
    fun getPassword(): String?
    fun getPastDaysCount(): Int
    fun getPingInterval(): Int
    fun getPlayerVariant(): String?
    fun getPreferredIso3Languages(): List<String>
    fun getPushToken(): String?
    fun getQualityType(): String?
    fun getSecretCode(): String?
    fun getSelectedMemberId(): String?
    fun getSessionToken(): String?
    fun getSettingsExpirationTime(): Int
    fun getSsoToken(): String?
    fun getStoredPlatform(): String?
    fun getTelroFenAnalyticsUrl(): String?
    fun getTelroFenDomainNames(): String?
    fun getTelroFenLogLevel(): Int
    fun getTranslationsUrl(): String?
    fun getTvApiEndpoint(): String?
    fun getUpsellOption(): String?
    fun getUsabillaFormId(): String?
    fun getUserAccountId(): String?
    fun getUserId(): String?
    fun getUserStatus(): String
    fun getUsername(): String?
    fun getVariables(): Map<String, String>
    fun hasSession(): Boolean
    fun hasStoredCredentials(): Boolean
    fun incrementFailedPinAttempts()
    fun isAnalyticsTrackingAllowed(): Boolean
    fun isAutoLoginAllowed(): Boolean
    fun isCellularBlocked(): Boolean
    fun isCellularPlaybackBlocked(): Boolean
    fun isConsentDismissed(): Boolean
    fun isConsentFlowEnabled(): Boolean
    fun isDataSaverEnabled(): Boolean
    fun isDemoUser(): Boolean
    fun isDownloadOnWifiOnly(): Boolean
    fun isFavoritesEnabled(): Boolean
    fun isFirebaseEnabled(): Boolean
    fun isFlagSet(): Boolean
    fun isLoggedIn(): Boolean
    fun isMembersChoiceEnabled(): Boolean
    fun isMenuOptionEnabled(): Boolean
    fun isMenuOptionShown(): Boolean
    fun isMigrationDone(): Boolean
    fun isOptionActive(): Boolean
    fun isOptionAvailable(): Boolean
    fun isPaymentEnabled(): Boolean
    fun isProvisioned(): Boolean
    fun isPushTokenRequested(): Boolean
    fun isRememberQuality(): Boolean
    fun isRootCheckEnabled(): Boolean
    fun isShowKeywords(): Boolean
    fun isShowTranslationKeys(): Boolean
    fun isShowWeblateKeywords(): Boolean
    fun isSsoEnabled(): Boolean
    fun isTelroFenEnabled(): Boolean
    fun isTranslationsUat(): Boolean
    fun isTvApiDebugEnabled(): Boolean
    fun isTvMode(): Boolean
    fun isUat(): Boolean
    fun isUserFlagSet(): Boolean
    fun isWifiOnlyDownloadEnabled(): Boolean
    fun onSsoTokenSaved()
    fun profileExpiration(): Int
    fun recordingsExpiration(): Int
    fun remindersExpiryTime(): Int
    fun resetFailedPinAttempts()
    /**
     * Accepts null, while getLanguageCode() declares a non-null String, so whatever a null save
     * leaves behind is read back as a non-null value.
     */
    fun saveLanguageCode(languageCode: String?)
    fun saveLastNorvaRenTime()
    fun saveLastWrongPinTime()
    fun saveSsoToken(token: String)
    var consentGiven: Boolean
    var demo: Boolean
    var communityName: String?
    var brandName: String?
    var userGuid: String?
    var lang: String
    var fingerprintInterval: Long
    var fingerprintKey: String?
    var fingerprintAliveUrl: String?
    var fingerprintKeyGenDate: Long
    fun setAppsflyerConsent(value: Boolean)
    fun setAvailableLanguages(value: List<String>)
    fun setBaseUrl(value: String)
    fun setCacheValiditySeconds(value: Int)
    fun setCallCenterNumber(value: String?)
    fun setCellularBlocked(value: Boolean)
    fun setChannelLogoUrl(value: String)
    fun setChromecastId(value: String?)
    fun setConsentsChanged(value: Boolean)
    fun setCountryFlagsBaseUrl(value: String?)
    fun setCsatBaseUrl(value: String?)
    fun setD2gBitrates(value: List<Int>)
    fun setDemoMode(value: Int)
    fun setDeviceId(value: String)
    fun setDeviceIntegrityCheck(value: Boolean)
    fun setDiscoveryPageName(value: String?)
    fun setEnvironment(value: String?)
    fun setCountryCode(value: String?)
    fun setEpgCollection(value: String)
    fun setEpgFutureDays(value: Int)
    fun setEpgPastDays(value: Int)
    fun setEpisodesCollection(value: String)
    fun setErrorInterval(value: Int)
    fun setFirebaseConsent(value: Boolean)
    fun setHasPickMixChannel(value: Boolean)
    fun setIdx(value: String?)
    fun setInstallationId(value: String)
    fun setLabelVariables(value: Map<String, String>)
    fun setLivetvCollection(value: String)
    fun setLoggedIn(value: Boolean)
    /**
     * Takes a nullable Int, unlike most setters here, which take non-null values.
     */
    fun setMarkerUpdateInterval(value: Int?)
    fun setMaxMembers(value: Int)
    fun setMemberId(value: String)
    fun setMembersChoiceEnabled(value: Boolean)
    fun setMembersEnabled(value: Boolean)
    fun setMigrationDone(value: Boolean)
    fun setMinVersion(value: Int)
    /**
     * Both version getters return a plain Int, so they can be compared directly with each other or
     * with the value passed to setMinVersion.
     */
    fun getForcedUpdateVersionCode(): Int
    fun getSavedVersionCode(): Int
    fun setOnDemandComponentId(value: String)
    fun setOperatorWebLinks(value: Map<String, String>)
    fun setPgDefaultLevel(value: Int)
    fun setPlayerVariant(value: String?)
    fun setPreferredAudioLanguages(value: List<String>)
    fun setProvisioned(value: Boolean)
    fun setPushToken(value: String?)
    fun setPushTokenRequested(value: Boolean)
    fun setPushTokenSent(value: Boolean)
    fun setQosPingInterval(value: Int)
    fun setQualityType(value: String?)
    fun setRelatedCollection(value: String)
    fun setRememberQuality(value: Boolean)
    fun setSelectedMemberId(value: String)
    fun setSession(value: String?)
    fun setShowKeywords(value: Boolean)
    fun setShowWeblateKeywords(value: Boolean)
    fun setResellerId(value: String?)
    fun setSimplifyLivePlayer(value: Boolean)
    fun setSsoToken(value: String)
    fun setStrictFfwdEnabled(value: Boolean)
    fun setSuggestionsQuery(value: String)
    fun setSupportedPvrVariants(value: List<PvrVariant>)
    fun setTelrofenDomainNames(value: String?)
    fun setTelrofenEnabled(value: Boolean)
    fun setTelrofenLogLevel(value: Int)
    fun setTelrofenService(value: String?)
    fun setTermsAndConditionsUrl(value: String?)
    fun setTranslationsUrl(value: String?)
    fun setUpsellOption(value: String?)
    fun setUsabillaFormId(value: String?)
    /**
     * Returns a non-null String and takes no arguments.
     */
    fun zenvotoCredentialsKey(): String
    fun setUserLogin(value: String?)
    fun setUserName(value: String?)
    fun setUserStatus(value: String?)
    fun setDeviceRooted(value: Boolean)
    fun isBlockRootedDevices(): Boolean
    fun isBetaFeaturesEnabled(): Boolean
    fun setBetaFeaturesEnabled(value: Boolean)
    fun isMemberSessionActive(): Boolean
    /** Drops the offline playback sessions kept for reporting. */
    fun clearDownloadSessions()
    fun isAdultContentBlocked(): Boolean

    /** The one-time-password resend state of the log-in form: resend allowed, and when (ms). */
    fun setResendEnabled(value: Boolean)
    fun setResendTime(value: Long)
    fun getResendTime(): Long
    fun getOnDemandComponentId(): String
    fun isTranslationsDebugEnabled(): Boolean
    fun setTranslationsDebugEnabled(value: Boolean)
    fun isLoginSwitchEnabled(): Boolean
    fun setLoginSwitchEnabled(value: Boolean)
    fun setIdChangeInProgress(value: Boolean)
    /**
     * Takes a nullable value, while the property tvapiEndpointOverride and getTvApiEndpoint() both
     * also expose nullable Strings, so callers of each must handle null.
     */
    fun setTvApiEndpoint(value: String?)
    fun getEpisodesCollection(): String
    fun getRelatedCollection(): String
    /**
     * Like getEpisodesCollection and getRelatedCollection, this returns a non-null String, while
     * the matching setters above accept only non-null values.
     */
    fun getLivetvCollection(): String
}
