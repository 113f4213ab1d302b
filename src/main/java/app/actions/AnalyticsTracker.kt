/*
 * Defines the tracking calls the app makes for sessions, pages, sign-in and purchase flows,
 * catalog and asset actions, playback and settings, and leaves to each implementation what is
 * sent. Most members are abstract. The default bodies either map a value, as getAuthActionName
 * does, or build an event name and a string map and pass them to trackEvent or trackParam, so an
 * implementation that overrides those two still receives the inbox, player and info events.
 * Nothing here keeps state or enforces call order, so pairs such as session start and end, or page
 * entered and left, rely on callers.
 */
package app.actions

import android.app.Activity
import app.norvator.tv.norvator.model.UserInfoModel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction

/**
 * Contract for the tracking calls made from the application.
 */

interface AnalyticsTracker {

    /** Type of a recording, with its type name. */
    enum class RecordingType(val typeName: String) {
        /**
         * typeName differs in case from the entry name, e.g. SINGLE_NPVR carries single_NPVR, so
         * code that needs this string must read typeName rather than name.
         */
        SINGLE_NPVR("single_NPVR"),
        SERIE_NPVR("serie_NPVR")
    }

    /** Type of an opened web page, with its type name. */
    enum class WebPageType(val typeName: String) {
        /**
         * Several typeName values cannot be derived from the entry name, e.g. POLICY carries
         * privacypol and OPEN_SOURCE_LIBS carries opensource. Renaming an entry leaves its string
         * unchanged, while editing a string changes what callers pass on.
         */
        SUBSCRIPTION("subscription"),
        POLICY("privacypol"),
        TERMS("terms"),
        OPEN_SOURCE_LIBS("opensource"),
        SELF_CARE_PAGE("self_care")
    }

    fun trackActivityStarted(activity: Activity, activityName: String)
    fun trackSessionStarted()
    fun trackSessionEnded()
    /**
     * params defaults to null, and Kotlin overrides cannot declare their own defaults, so
     * implementations get null whenever a caller omits it. The default members below call this
     * with fixed names such as zap, restart or go_to_live.
     */
    fun trackEvent(name: String, params: Map<String, String>? = null)
    fun trackAction(action: String)
    fun trackUserInfoUpdated(userInfoModel: UserInfoModel)
    /**
     * Takes one preformatted string rather than a key and value; setAutoStart below passes
     * autostart=true or autostart=false.
     */
    fun trackParam(param: String)
    fun trackPageEntered(pageId: String)
    fun trackAccessEvent(name: String, additionalParams: Map<String, String>? = null)
    fun trackPageLeft(pageId: String)
    fun trackPageError(pageId: String, errorCode: String?, messageDesc: String?)
    fun trackPageClosed(pageId: String)
    /**
     * Maps the auth flow to an action word: SimpleSignup and Register give create, Login gives
     * signin, and any other value, Voucher included, gives null, even though
     * authenticationEventPrefix gives Voucher a prefix. Callers must handle the null.
     */
    fun getAuthActionName(authFunction: AuthenticationFunction): String? {
        return when (authFunction) {
            AuthenticationFunction.SimpleSignup, AuthenticationFunction.Register -> "create"
            AuthenticationFunction.Login -> "signin"
            else -> null
        }
    }

    fun trackPageRefreshed(pageId: String)
    fun trackBackPressed()
    fun trackPageViewed(pageId: String)
    fun trackActionResult(name: String)
    fun trackCustomParams(params: Map<String, String>)
    fun trackThrowable(throwable: Throwable)
    /**
     * Unlike trackThrowable, which takes any Throwable alone, this takes an Exception together
     * with a content id and a type string.
     */
    fun trackException(e: Exception, contentId: String, type: String)
    fun trackAssetOpened(
        pageId: String,
        assetTitle: String,
        seriesTitle: String?
    )
    fun trackPackageViewed(packageId: String?)
    fun trackPackageSelected(packageId: String?, planId: String?)
    fun trackLoginStart()
    fun trackLoginStateChanged(isLoggedIn: Boolean)
    fun trackSplashShown()
    fun trackPackagePurchased(packageId: String?)
    fun trackLogout()

    fun trackProfileOpened()
    fun trackAvatarChanged(avatarId: String)
    fun trackSignUp()

    fun trackRegistrationStart()
    fun trackTrialStarted()
    fun trackSubscriptionStart()
    fun trackOnboardingCompleted()
    fun trackPinEntered()
    fun trackOptionSelected(pageId: String, option: String)

    fun trackRetryClicked()

    fun trackSearchQueried(query: String)

    fun trackPackageChanged(packageId: String?, planId: String?, pageId: String)
    fun trackFilterApplied(filterPageName: String, pageId: String?, filter: String?)
    /**
     * type is the enum itself, so only the five WebPageType kinds can be reported; pageId defaults
     * to null.
     */
    fun trackWebPageOpened(type: WebPageType, pageId: String? = null)
    fun trackCatalogItemOpened(assetTitle: String, seriesTitle: String?, genres: String?)
    fun trackFeedOpened(pageId: String, feedID: String)
    fun trackDownloadError(assetTitle: String, seriesTitle: String?, errorCode: String? = null)

    fun trackAssetWithOwner(assetTitleWithType: String, owner: String?)
    fun trackTitleViewed(title: String)
    fun trackPageToggle(pageId: String, state: Boolean, assetTitle: String)
    fun trackAssetTypeToggle(pageId: String, state: Boolean, assetType: AssetType, assetTitle: String?)
    fun trackCheckboxToggled(checked: Boolean)

    fun trackCastRequested(castType: String, pageId: String)
    /**
     * Feed and asset positions arrive as nullable strings, not numbers; isNav is false when
     * omitted.
     */
    fun trackDiscoveryAssetClicked(
        pageId: String,
        feedID: String,
        title: String,
        feedPos: String?,
        assetPos: String?,
        isNav: Boolean = false
    )

    fun trackAssetDetailsViewed(pageId: String, assetTitle: String, seriesTitle: String?, genres: String?)
    fun trackAssetSelected(pageId: String, assetTitle: String, seriesTitle: String?)
    fun trackSeasonSelected(season: String?, seriesId: String?, seriesTitle: String?)
    fun trackAutoStartToggle(autoStart: Boolean)
    fun trackAssetExpanded(pageId: String, assetTitle: String, seriesTitle: String?)
    fun trackAssetFavorited(pageId: String, assetTitle: String, seriesTitle: String?)
    fun trackAssetWatchlistAdded(assetTitle: String)
    fun trackRecordingToggle(recType: RecordingType, pageId: String, state: Boolean, assetTitle: String)
    fun trackAssetShared(pageId: String, assetTitle: String, seriesTitle: String?)

    fun trackPlaybackStarted()
    fun trackPlaybackStopped()
    fun trackPlaybackPaused()
    /**
     * contentOwner defaults to null, but seriesTitle and contentGenre after it have no default, so
     * a caller that omits contentOwner must pass those two by name.
     */
    fun trackPlayerEvent(eventName: String, pageId: String, startingPoint: PlayerStartingPoint, type: String, assetTitle: String, contentOwner: String? = null, seriesTitle: String?, contentGenre: String?)
    fun trackQualityChanged(pageId: String, quality: String)
    /**
     * Carries the level; the default trackVolumeChange below sends volume_changed through
     * trackEvent with no level.
     */
    fun trackVolumeChanged(level: Int)
    fun trackAudioSubtitleChange(pageId: String, assetTitle: String, owner: String?, audioOption: String?, subtitleOption: String?)
    /**
     * id defaults to null but comes before pageId, so pageId must be passed by name when id is
     * omitted.
     */
    fun trackSwipeZap(id: String? = null, pageId: String)
    fun trackAssetPlay(assetTitle: String, owner: String?, seriesTitle: String?)

    fun trackLoginMethodChanged(isByPhoneNumber: Boolean)
    fun trackNotificationsToggle(state: Boolean)
    fun trackGuideOpened()
    fun trackChannelListOpened()
    fun trackNotificationsOpened()
    fun trackHomeOpened()
    fun trackEpgOpened()
    fun trackSearchOpened()
    fun trackDeviceRegistered()
    fun trackCellularBlockToggle(isCellularBlocked: Boolean)
    fun trackMessageReceived(
        title: String,
        message_type: String,
        from: String
    )

    fun trackLoginMethodSelected(selectedLogin: String, pageId: String)

    fun trackSettingsOpened()
    fun trackPlayLoginOpened()
    fun trackAppBackgrounded()
    fun trackAppForegrounded()

    /**
     * Only the flag is declared here; whether later calls are dropped when it is false is up to
     * each implementation.
     */
    fun setEnabled(shouldSendStats: Boolean)
    fun trackKidsModeToggle(isKids: Boolean)

    fun trackUserTypeSet(userType: String?)


    /** The user confirmed deleting the selected downloads. */
    fun trackConsentAccepted() {}
    /** An inbox message was opened from the given place. */
    fun sendInboxMessageOpenedEvent(title: String, category: String, source: String) =
        trackEvent("inbox_message_opened", mapOf("title" to title, "category" to category, "source" to source))
    /** The player's audio or subtitle track was chosen; null is 'Disabled'. */
    fun trackTrackSelected(track: app.player.tracks.ShortMediaTrack?) =
        trackEvent("track_selected", mapOf("track" to (track?.toString() ?: "disabled")))
    /** The player's volume was changed. */
    fun trackVolumeChange() = trackEvent("volume_changed")
    /** Whether the next playback started by itself. */
    fun setAutoStart(autoStart: Boolean) = trackParam("autostart=$autoStart")
    /** The player's EPG or info overlay was opened. */
    fun trackOverlayOpened() = trackEvent("overlay_opened")
    /** The program was restarted from the given page. */
    fun trackRestart(source: String) = trackEvent("restart", mapOf("source" to source))
    /** The player zapped to another channel from the given page. */
    fun trackZap(source: String) = trackEvent("zap", mapOf("source" to source))
    /** The player went back to the live program from the given page. */
    fun trackGoToLive(source: String) = trackEvent("go_to_live", mapOf("source" to source))
    /** The info of the playing asset was opened. */
    fun trackInfo(title: String, labels: String?, seriesTitle: String?) =
        trackEvent("info_opened", listOfNotNull("title" to title, labels?.let { "labels" to it }, seriesTitle?.let { "series_title" to it }).toMap())
}
