/*
 * Sets the feature switches, identifiers, server settings and legal texts of one build flavour,
 * and exposes them through the base feature config's overrides. Most values are private fields
 * that a single getter returns unchanged. A few fields are copied from other getters while the
 * object is being built. Property initialisers run in declaration order, so each copied field
 * reads a source that is declared, and therefore already set, above it.
 */
package app.flavor

import app.config.BaseFeatureConfig
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes

class FlavorConfig : BaseFeatureConfig() {

    /**
     * These two are declared as var, and their getters read the current value on each access, so
     * any later assignment would show through minSupportedAge and
     * isParentalControlLoggedOutEnabled.
     */
    private var FEATURE_PARENTAL_CONTROL_LOGGED_OUT = false
    private var MIN_SUPPORTED_AGE = 0

    // App Name
    private val APP_NAME = "tvv"
    /**
     * Returned by appNameIdx. It holds the same text as APP_NAME but is a separate field, so the
     * two can diverge without touching appName or appNameFcm.
     */
    private val APP_NAME_IDX = "tvv"

    /** ID of the application in push notifications / FCM **/
    private val APP_NAME_FCM = appName

    /**
     * Legal texts for the about screen. The first three are returned verbatim by editorContent,
     * headOfficeContent and hostingServiceProviderContent.
     */
    private val aboutEditorContent = "© 2023 Example Media S. à r.l. - Alle rechten voorbehouden. EXAMPLE TV® is een merk gebruikt onder licentie door Example Media S. à r.l. Maatschappelijke zetel: Voorbeeldstraat 1, 1000 Voorbeeldstad R.C.S. Voorbeeldstad : B 00.000"
    private val aboutHeadOfficeContent = "Voorbeeldstraat 1, 1000 Voorbeeldstad | R.C.S. Voorbeeldstad"
    private val aboutHostingServiceProviderContent = "Example Hosting"
    private val aboutElectronicAddressContent = "Je kunt een e-mail sturen via ons contactformulier op onze website: www.provider.example/klantenservice/"

    /**
     * Unlike most settings, these overrides are plain values rather than getters, so they are
     * fixed when the object is built.
     */
    override val GCM_SENDER_ID = "tvv"

    private val SHARE_BASE = "https://livetv.provider.example/"
    override val kServerURL = "https://idx.platform.example/idx/idx.aspx/"
    override val CHROMECAST_RECEIVER_APP_ID = "YOUR_CAST_RECEIVER_APP_ID"
    private val DISCOVERY_PAGE_NAME = "m7homepage5"

    private val DEMO_USERS = true
    private val SSO = true
    private val SMS = true
    private val DIGIT_LOGIN = true
    private val PASS_LOGIN = true
    private val PLAYER_MODE = PlayerTypes.EXO2
    private val FIREBASE = true
    /**
     * Copied from isFirebaseEnabled during construction. FIREBASE is declared above, so this reads
     * true; placed above FIREBASE, it would read the uninitialised default, false.
     */
    private val FEATURE_STATS = isFirebaseEnabled
    private val FEATURE_SPLASH_OPEN_X_BANNER = true
    private val FEATURE_INTRODUCTION = true
    private val FEATURE_CHROMECAST = true
    private val FEATURE_PARENTAL_CONTROL = true
    private val FEATURE_REPLAY = true
    private val FEATURE_STB = true
    private val FEATURE_SHOW_ONLY_SUBSCRIBED_CHANNEL_LIST = true
    private val FEATURE_RESTART = true
    private val FEATURE_QUALITY_SELECTION = true
    /**
     * Same ordering rule: this copies isParentalControlEnabled, which reads
     * FEATURE_PARENTAL_CONTROL declared above, so the guidance flag equals the parental control
     * switch as it was at construction.
     */
    private val FEATURE_PARENTAL_GUIDANCE = isParentalControlEnabled
    private val FEATURE_M7_FCM = true
    private val FEATURE_EXCLUDE_PIN_PROTECTED_FROM_REPLAY = true
    private val QR_PAIR = true
    private val FEATURE_PVR = true
    private val FEATURE_DISCOVERY = true
    private val FEATURE_TV_LIVE = true
    private val FEATURE_TV_GUIDE = true
    /**
     * Copies isReplayFeature, which returns FEATURE_REPLAY declared above, so this is true.
     */
    private val FEATURE_REPLAY_PAGE = isReplayFeature
    private val FEATURE_APP_LOGO_ON_HOMEPAGE = true
    private val FEATURE_MY_ACCOUNT_IN_OTHERS_SECTION_DRAWER = true
    private val VOD_FEED_IN_MAIN_MENU = true
    private val CREATE_ACCOUNT_URL = ""
    private val FORGOT_PWD_URL = ""
    private val MY_ACCOUNT_URL = ""

    private val SPLASH_OPEN_X_BANNER_TIME = 4000L

    private val CUSTOM_UA = "/Android Mobile/ExamplePlatform/10.4"

    private val MIN_APP_VERSION = 1

    private val DOWNLOAD_TO_GO = true
    private val TVAPI_SSO_FLOW = true

    override val isIntroductionEnabled: Boolean
        get() = FEATURE_INTRODUCTION

    override val isTvapiSsoFlowEnabled: Boolean
        get() = TVAPI_SSO_FLOW

    override val appNameIdx: String
        get() = APP_NAME_IDX

    override val createAccountUrl: String
        get() = CREATE_ACCOUNT_URL

    override val isDemoUsersEnabled: Boolean
        get() = DEMO_USERS

    override val minSupportedAge: Int
        get() = MIN_SUPPORTED_AGE

    override val forgotPasswordUrl: String
        get() = FORGOT_PWD_URL

    override val hostingServiceProviderContent: String
        get() = aboutHostingServiceProviderContent

    override val editorContent: String
        get() = aboutEditorContent

    override val isQrPairEnabled: Boolean
        get() = QR_PAIR

    override val isParentalControlLoggedOutEnabled: Boolean
        get() = FEATURE_PARENTAL_CONTROL_LOGGED_OUT

    override val isM7FcmEnabled: Boolean
        get() = FEATURE_M7_FCM

    override val playerMode: PlayerTypes
        get() = PLAYER_MODE

    override val isDownloadToGoEnabled: Boolean
        get() = DOWNLOAD_TO_GO

    override val headOfficeContent: String
        get() = aboutHeadOfficeContent

    override val isFirebaseEnabled: Boolean
        get() = FIREBASE

    /**
     * Not an override, unlike its neighbours; FEATURE_REPLAY_PAGE reads it during construction.
     */
    val isReplayFeature: Boolean
        get() = FEATURE_REPLAY

    override val appName: String
        get() = APP_NAME

    override val isPvrEnabled: Boolean
        get() = FEATURE_PVR

    /**
     * APP_NAME_FCM was copied from appName when the object was built, so this returns the same
     * text as appName.
     */
    override val appNameFcm: String
        get() = APP_NAME_FCM

    override val isSsoEnabled: Boolean
        get() = SSO

    override val isSmsEnabled: Boolean
        get() = SMS

    override val isDigitLoginEnabled: Boolean
        get() = DIGIT_LOGIN

    override val isPassLoginEnabled: Boolean
        get() = PASS_LOGIN

    /**
     * Follows FEATURE_STATS and, through it, the Firebase switch: turning FIREBASE off also turns
     * stats off.
     */
    override val isStatsEnabled: Boolean
        get() = FEATURE_STATS

    override val isParentalControlEnabled: Boolean
        get() = FEATURE_PARENTAL_CONTROL

    override val isChromecastEnabled: Boolean
        get() = FEATURE_CHROMECAST

    override fun getCustomUA(): String {
        return CUSTOM_UA
    }

    /**
     * Returns FEATURE_PARENTAL_GUIDANCE, so with the values above it is on exactly when parental
     * control is on.
     */
    override val isValleNorEnabled: Boolean
        get() = FEATURE_PARENTAL_GUIDANCE

    /** Log-in may be left only where the app can be used without an account, as a demo user. */
    override fun canNavigateBack(): Boolean = isDemoUsersEnabled

    /** The remote config is Firebase's. */
    override fun isRemoteConfigEnabled(): Boolean = isFirebaseEnabled

    /**
     * Fixed to false here, independent of every switch above.
     */
    override fun hasPostLoginScreen(): Boolean = false

    /** This flavour offers the log-in types (SMS, code, password, SSO). */
    override fun isPairingEnabled(): Boolean = false
}
