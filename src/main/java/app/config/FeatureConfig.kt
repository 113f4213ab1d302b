package app.config

import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.settings.MobileDataUsageTypes
import app.norvator.tv.norvator.model.settings.PGRRatingOverlayType

/**
 * This interface contain all features related stuff like features Flags, URLs etc
 */
interface FeatureConfig {

    val tvapiEndpoint: String
    /**
     * BaseFeatureConfig lists the primary tvapiEndpoint first, followed by one extra endpoint.
     */
    val alternativeTvapiEndpoints: List<String>
    val serverUrl: String

    val appVersionName: String

    val isStatsEnabled: Boolean

    val isEpgReminderTipEnabled: Boolean
    val isEpgRecordingTipEnabled: Boolean

    val isTvGuideFavTipEnabled: Boolean

    val isCastingEnabled: Boolean
    val isDownloadToGoEnabled: Boolean
    val isNpvrSeriesEnabled: Boolean

    val isTipsEnabled: Boolean
    val isIntroductionEnabled: Boolean
    /** Whether the tutorial asks for the location permission. */
    fun shouldRequestLocation(): Boolean
    val isSettingsTipEnabled: Boolean
    val isParentalControlEnabled: Boolean
    /**
     * BaseFeatureConfig fixes this to the parental control value read once at construction.
     */
    val isValleNorEnabled: Boolean
    val isPvrEnabled: Boolean
    val isSsoEnabled: Boolean
    val isSmsEnabled: Boolean
    val isChromecastEnabled: Boolean
    val isDemoUsersEnabled: Boolean
    val isInAppPurchaseEnabled: Boolean
    val isQualityResolutionShown: Boolean
    val isAdultEpgEnabled: Boolean
    val isChromecastTipEnabled: Boolean
    val isLogoOnSplashEnabled: Boolean
    val isPassLoginEnabled: Boolean
    val isDigitLoginEnabled: Boolean
    val isQrPairEnabled: Boolean

    val minSupportedAge: Int

    val isAppsFlyerEnabled: Boolean
    val isBatchEnabled: Boolean
    val isFirebaseEnabled: Boolean
    val isFacebookAnalyticsEnabled: Boolean
    val isM7FcmEnabled: Boolean


    val appsFlyerKey: String
    val batchDevApiKey: String
    val batchLiveApiKey: String
    val helpUrl: String
    val supportEmail: String
    val createAccountUrl: String
    val registerUrl: String
    val forgotPasswordUrl: String
    val myAccountUrl: String
    /**
     * Entries may be null, and BaseFeatureConfig puts null first.
     */
    val envs: List<String?>
    val faqUrl: String

    /**
     * Each entry pairs a restriction type with a bandwidth limit in bits per second.
     */
    val mobileDataUsageList: List<MobileDataUsageTypes>
    val isPipEnabled: Boolean
    val isTvapiMigrationEnabled: Boolean
    /**
     * BaseFeatureConfig always mirrors isTvapiMigrationEnabled here.
     */
    val isTvapiSsoFlowEnabled: Boolean

    val playerOverlayType: PGRRatingOverlayType

    val isRentingEnabled: Boolean

    val playerMode: PlayerTypes

    val msisdnBaseUrl: String

    val isUsabillaEnabled: Boolean
    val usabillaId: String

    val GCM_SENDER_ID: String
    val CHROMECAST_RECEIVER_APP_ID: String
    val appName: String
    val appNameIdx: String
    val appNameFcm: String
    val editorContent: String
    val headOfficeContent: String
    val hostingServiceProviderContent: String
    val isParentalControlLoggedOutEnabled: Boolean
    fun getCustomUA(): String

    val fcmSenderId: String
    val analyticsEnabled: Boolean

    /** Whether the log-in screens may be left with Back. */
    fun canNavigateBack(): Boolean

    /** Legacy IDX log-in: the remote config is fetched after log-in. */
    fun isRemoteConfigEnabled(): Boolean

    /** Legacy IDX log-in: a screen follows a successful log-in. */
    fun hasPostLoginScreen(): Boolean

    /** Legacy IDX log-in: the device pairs itself instead of offering the log-in types. */
    fun isPairingEnabled(): Boolean
    /** Whether push messages are handled; a flavor without push turns this off. */
    val isPushEnabled: Boolean get() = true
}
