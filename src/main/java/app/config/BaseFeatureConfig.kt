/*
 * Supplies the default value for each FeatureConfig property it overrides: each value sits in a
 * private field, and a matching override getter returns it. Most feature flags default to false.
 * The tip flags and a few others (casting, PiP, TVAPI migration, logo on splash) default to true,
 * and most URLs and keys are left as empty strings. The class is abstract because canNavigateBack,
 * isRemoteConfigEnabled, hasPostLoginScreen and isPairingEnabled have no body here. A subclass
 * supplies those and overrides any getter it needs, since the override members stay open. A few
 * fields copy other properties while the object is constructed, so their declaration order
 * matters.
 */
package app.config

import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.settings.MobileDataUsageTypes
import app.norvator.tv.norvator.model.settings.PGRRatingOverlayType
import app.norvator.tv.norvator.model.settings.RestrictionType

abstract class BaseFeatureConfig : FeatureConfig {

    /**
     * Protected and open, so a subclass can point serverUrl elsewhere by overriding only this
     * property. serverUrl reads it on every call, so the override takes effect.
     */
    protected open val kServerURL = "https://idx.tvplatform.example/idx/"
    @Suppress("SpellCheckingInspection")
    private val faqURL = ""
    private val DISCOVERY_PAGE_NAME = ""
    private val BATCH_DEV_API_KEY = ""
    private val BATCH_LIVE_API_KEY = ""
    private val PLAYER_MODE = PlayerTypes.EXO2

    /**
     * These flags are private, so a subclass cannot reach them. To turn a feature on, it overrides
     * the matching public property instead. Nothing in this class assigns them after
     * initialization, so each getter returns its initial value.
     */
    private var FEATURE_CATCHUP = false
    private var FEATURE_REPLAY = false
    private var HIDE_CATEGORY_INDICATORS_ON_MAIN_MENU = false
    private var FEATURE_LANDSCAPE_EPG_POSTERS = false
    private var FEATURE_STATS = false
    private var FEATURE_GEOLOCATION = false
    private var ACCENTED_ROWS_ON_HOMEPAGE = false
    private var FEATURE_STB = false
    private var FEATURE_REPLAY_PAGE = false
    private var FEATURE_SPLASH_OPEN_X_BANNER = false
    private var SHOULD_DISPLAY_SEASON_AND_EPISODE_DETAILS = false
    private var FEATURE_TV_GUIDE = false
    private var FEATURE_TV_LIVE = false
    private var FEATURE_INTRODUCTION = false
    private var FEATURE_PARENTAL_CONTROL = false
    /**
     * Initializers run in declaration order, so this reads isParentalControlEnabled once during
     * construction, after FEATURE_PARENTAL_CONTROL above has been set to false. isAdultEpgEnabled
     * then returns this copy rather than the current flag.
     */
    private val FEATURE_ADULT_EPG = isParentalControlEnabled

    private val FEATURE_ADULT_VOD = isParentalControlEnabled
    /**
     * Same one-time copy, so isValleNorEnabled returns this snapshot rather than the live
     * parental control flag.
     */
    private val FEATURE_PARENTAL_GUIDANCE = isParentalControlEnabled

    private var PASS_LOGIN = false

    private var FEATURE_CHROMECAST = false
    private var FEATURE_RESTART = false
    private var FEATURE_EXCLUDE_PIN_PROTECTED_FROM_REPLAY = false
    private var FEATURE_IS_PLAYBACK_OF_ADULT_CONTENT_BLOCKED = false
    private var FEATURE_WORKAROUND_TO_BLOCK_NPVR_REPLAY_CASTING = false

    private var FEATURE_DRAWER_ICONS = false
    private var FEATURE_QUALITY_SELECTION_SHOW_RESOLUTION = false
    private var FEATURE_SUBSCRIPTION_PAGE = false
    private var HIDE_NORVATOR_ERROR_CODE = false
    private var QR_PAIR = false
    private var DEMO_USERS = false
    private var IN_APP_PURHCASE = false
    private var DIGIT_LOGIN = false
    private var FEATURE_SHOW_ONLY_SUBSCRIBED_CHANNEL_LIST = false
    private var FEATURE_RENTING = false

    private var DOWNLOAD_TO_GO = false
    private var FEATURE_MY_ACCOUNT_IN_OTHERS_SECTION_DRAWER = false

    override val isIntroductionEnabled: Boolean
        get() = FEATURE_INTRODUCTION

    override fun shouldRequestLocation() = FEATURE_GEOLOCATION

    private val CREATE_ACCOUNT_URL = ""

    /**
     * Getters run at call time, so reading FEATURE_TIP_SETTINGS, which is declared further down,
     * is fine here. Only initializers such as FEATURE_ADULT_EPG and ALTERNATIVE_TVAPI_ENDPOINTS
     * depend on field order.
     */
    override val isSettingsTipEnabled: Boolean
        get() = FEATURE_TIP_SETTINGS

    /**
     * Reads FEATURE_TIPS alone. The per-tip getters, such as isChromecastTipEnabled, read their
     * own fields and are not combined with this one, so setting it to false leaves them true.
     */
    override val isTipsEnabled: Boolean
        get() = FEATURE_TIPS

    private var FEATURE_QUALITY_SELECTION = false
    private var FEATURE_QUALITY_SELECTION_STATIC_ICON = false
    private var FAQ_HACK = false

    private val FORGOT_PWD_URL = ""
    private var BATCH = false
    private var FACEBOOK_ANALYTICS = false
    private var APPS_FLAYER = false
    private val MY_ACCOUNT_URL = ""
    private var VOD_FEED_IN_MAIN_MENU = false
    private var FEATURE_PVR = false
    private var FEATURE_APP_LOGO_ON_HOMEPAGE = false
    private var FEATURE_M7_FCM = false
    private var USABILLA = false
    private var FEATURE_NPVR_SERIES = false
    private val FEATURE_TIPS = true
    private val FEATURE_TIP_CHROMECAST = true
    private val FEATURE_TIP_EPG_DETAILS_REMINDER = true
    private val FEATURE_TIP_EPG_DETAILS_RECORDING = true
    private val FEATURE_TIP_VOD_DETAILS_FAV = true
    private val FEATURE_TIP_MYACCOUNT_REMOVE_CONTENT = true
    private val FEATURE_TIP_LIVETV_FILTER = true
    private val FEATURE_TIP_TVGUIDE_FAV = true
    private val FEATURE_TIP_REPLAY = true
    private val FEATURE_TIP_TVOD = true
    private val FEATURE_TIP_SVOD = true
    private val FEATURE_TIP_MYACCOUNT = true
    private val FEATURE_TIP_SETTINGS = true
    private val MSISDN_BASE_URL = ""
    private val SPLASH_OPEN_X_BANNER_TIME = 4000L
    private var SSO = false
    private val MIN_APP_VERSION = 1
    private val USABILLA_ID = ""
    private var SMS = false
    private var TELROFEN = false
    private val APPS_FLAYER_KEY = ""
    private var FIREBASE = false
    private val TVAPI_ENDPOINT = "https://tvapi.tvplatform.example/v1/"
    /**
     * tvapiEndpoint is read while this initializer runs, so TVAPI_ENDPOINT must stay declared
     * above it. If it were moved below, the field would still be null at that point, and the list
     * would hold null despite its List<String> type.
     */
    private val ALTERNATIVE_TVAPI_ENDPOINTS = listOf(tvapiEndpoint, "https://tvapi-sta.tvplatform.example/v1/")
    private val ENVS = listOf(null, "st", "st2", "a")
    private val FEATURE_CASTING = true
    private var SPEEDTEST = false
    private val LOGO_ON_SPLASH = true
    private var FEATURE_DISCOVERY = false
    private var MIN_SUPPORTED_AGE = 0

    override val minSupportedAge: Int
        get() = MIN_SUPPORTED_AGE

    /**
     * Four tiers in bits per second: LOW is 1,000,000 (1 Mbit/s), AVERAGE 1,500,000 and BETTER
     * 3,000,000. BEST is given 0, so any code comparing these limits numerically would rank BEST
     * lowest.
     */
    private val MOBILE_DATA_USAGE_LIST = listOf(
        MobileDataUsageTypes(
            type = RestrictionType.LOW,
            bandwidthLimitPerSecondInBit = 1000000
        ),
        MobileDataUsageTypes(
            type = RestrictionType.AVERAGE,
            bandwidthLimitPerSecondInBit = 1500000
        ),
        MobileDataUsageTypes(
            type = RestrictionType.BETTER,
            bandwidthLimitPerSecondInBit = 3000000
        ),
        MobileDataUsageTypes(
            type = RestrictionType.BEST,
            bandwidthLimitPerSecondInBit = 0
        ),
    )

    private val FEATURE_PIP = true

    // Migrate to TVAPI enabled
    private val TVAPI_MIGRATION = true
    /**
     * Copies TVAPI_MIGRATION during construction, so isTvapiMigrationEnabled and
     * isTvapiSsoFlowEnabled both report true, and they change together if the migration flag is
     * edited here.
     */
    private val TVAPI_SSO_FLOW = TVAPI_MIGRATION

    override val isSmsEnabled: Boolean
        get() = SMS

    private val PLAYER_OVERLAY_TYPE = PGRRatingOverlayType.STARTUP

    override val playerOverlayType: PGRRatingOverlayType
        get() = PLAYER_OVERLAY_TYPE

    override val isRentingEnabled: Boolean
        get() = FEATURE_RENTING

    override val forgotPasswordUrl: String
        get() = FORGOT_PWD_URL

    override val isUsabillaEnabled: Boolean
        get() = USABILLA

    /**
     * Returns the same list instance on every call, built once during construction.
     */
    override val mobileDataUsageList: List<MobileDataUsageTypes>
        get() = MOBILE_DATA_USAGE_LIST

    override val isEpgRecordingTipEnabled: Boolean
        get() = FEATURE_TIP_EPG_DETAILS_RECORDING

    override val msisdnBaseUrl: String
        get() = MSISDN_BASE_URL

    override val isDigitLoginEnabled: Boolean
        get() = DIGIT_LOGIN

    override val serverUrl: String
        get() = kServerURL

    override val isTvGuideFavTipEnabled: Boolean
        get() = FEATURE_TIP_TVGUIDE_FAV

    override val isAppsFlyerEnabled: Boolean
        get() = APPS_FLAYER

    override val isQrPairEnabled: Boolean
        get() = QR_PAIR

    override val isQualityResolutionShown: Boolean
        get() = FEATURE_QUALITY_SELECTION_SHOW_RESOLUTION

    override val isM7FcmEnabled: Boolean
        get() = FEATURE_M7_FCM

    override val playerMode: PlayerTypes
        get() = PLAYER_MODE

    override val isLogoOnSplashEnabled: Boolean
        get() = LOGO_ON_SPLASH

    override val isDownloadToGoEnabled: Boolean
        get() = DOWNLOAD_TO_GO

    /**
     * Reads FEATURE_CASTING (true), which is separate from isChromecastEnabled reading
     * FEATURE_CHROMECAST (false), so by default these two report different values.
     */
    override val isCastingEnabled: Boolean
        get() = FEATURE_CASTING

    override val isFirebaseEnabled: Boolean
        get() = FIREBASE

    override val isPvrEnabled: Boolean
        get() = FEATURE_PVR

    override val envs: List<String?>
        get() = ENVS

    override val tvapiEndpoint: String
        get() = TVAPI_ENDPOINT

    override val isInAppPurchaseEnabled: Boolean
        get() = IN_APP_PURHCASE

    override val isSsoEnabled: Boolean
        get() = SSO

    override val isStatsEnabled: Boolean
        get() = FEATURE_STATS

    /**
     * FEATURE_ADULT_EPG, FEATURE_ADULT_VOD and FEATURE_PARENTAL_GUIDANCE copy this value once
     * during construction, so isAdultEpgEnabled and isValleNorEnabled keep that copy.
     */
    override val isParentalControlEnabled: Boolean
        get() = FEATURE_PARENTAL_CONTROL

    override val alternativeTvapiEndpoints: List<String>
        get() = ALTERNATIVE_TVAPI_ENDPOINTS

    override val isDemoUsersEnabled: Boolean
        get() = DEMO_USERS

    override val isChromecastEnabled: Boolean
        get() = FEATURE_CHROMECAST

    override val isNpvrSeriesEnabled: Boolean
        get() = FEATURE_NPVR_SERIES

    override val isChromecastTipEnabled: Boolean
        get() = FEATURE_TIP_CHROMECAST

    override val isValleNorEnabled: Boolean
        get() = FEATURE_PARENTAL_GUIDANCE

    override val isPassLoginEnabled: Boolean
        get() = PASS_LOGIN

    override val isPipEnabled: Boolean
        get() = FEATURE_PIP

    override val isTvapiMigrationEnabled: Boolean
        get() = TVAPI_MIGRATION

    override val isTvapiSsoFlowEnabled: Boolean
        get() = TVAPI_SSO_FLOW

    override val isBatchEnabled: Boolean
        get() = BATCH

    override val isEpgReminderTipEnabled: Boolean
        get() = FEATURE_TIP_EPG_DETAILS_REMINDER

    override val appsFlyerKey: String
        get() = APPS_FLAYER_KEY

    override val isFacebookAnalyticsEnabled: Boolean
        get() = FACEBOOK_ANALYTICS

    override val createAccountUrl: String
        get() = CREATE_ACCOUNT_URL

    /**
     * Returned literally by the getter, with no backing field. Like the other override members
     * here it stays open, so a subclass overrides it to supply a value.
     */
    override val appVersionName: String
        get() = ""

    /**
     * Unlike the getter-only properties around it, this one has a backing field that is set once
     * during construction.
     */
    override val GCM_SENDER_ID: String = ""

    override val CHROMECAST_RECEIVER_APP_ID: String = ""

    override val appName: String
        get() = ""

    override val appNameIdx: String
        get() = ""

    override val appNameFcm: String
        get() = ""

    override val editorContent: String
        get() = ""

    override val headOfficeContent: String
        get() = ""

    override val hostingServiceProviderContent: String
        get() = ""

    /**
     * Fixed at false, independent of FEATURE_PARENTAL_CONTROL and isParentalControlEnabled.
     */
    override val isParentalControlLoggedOutEnabled: Boolean
        get() = false

    override fun getCustomUA(): String = ""

    override val isAdultEpgEnabled: Boolean
        get() = FEATURE_ADULT_EPG

    override val batchDevApiKey: String
        get() = BATCH_DEV_API_KEY

    override val batchLiveApiKey: String
        get() = BATCH_LIVE_API_KEY

    override val helpUrl: String
        get() = ""

    override val supportEmail: String
        get() = ""

    override val registerUrl: String
        get() = ""

    override val myAccountUrl: String
        get() = MY_ACCOUNT_URL

    override val faqUrl: String
        get() = faqURL

    override val usabillaId: String
        get() = USABILLA_ID

    private val FCM_SENDER_ID = "tvv"
    private val ANALYTICS_ENABLED = false

    override val fcmSenderId: String
        get() = FCM_SENDER_ID

    /**
     * Reads ANALYTICS_ENABLED only. Per-service flags such as isFirebaseEnabled and
     * isFacebookAnalyticsEnabled come from separate fields and are not combined with it.
     */
    override val analyticsEnabled: Boolean
        get() = ANALYTICS_ENABLED
}
