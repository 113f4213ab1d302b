/*
 * Implements each abstract tracker call as an empty body, so every such call returns at once
 * without storing, sending or logging anything. Each new abstract member added to the interface
 * needs an empty override here before this class compiles. Members with default bodies in the
 * interface are not overridden, so they still run: getAuthActionName still returns create, signin
 * or null, and the helpers that build a map and call trackEvent or trackParam reach the empty
 * overrides, which discard it.
 */
package app.actions

import android.app.Activity
import app.norvator.tv.norvator.model.UserInfoModel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.AssetType

/**
 * Tracker that does nothing.
 */
class NoOpAnalyticsTracker : AnalyticsTracker {
    /**
     * The Activity is neither stored nor used, so no reference to it outlives the call.
     */
    override fun trackActivityStarted(activity: Activity, activityName: String) {
    }

    /**
     * No session state is kept, so start and end calls need no pairing or order.
     */
    override fun trackSessionStarted() {
    }

    override fun trackSessionEnded() {
    }

    /**
     * No default is declared on this override; a caller that omits params still compiles and
     * passes null through the interface default.
     */
    override fun trackEvent(name: String, params: Map<String, String>?) {
    }

    override fun trackAction(action: String) {
    }

    override fun trackUserInfoUpdated(userInfoModel: UserInfoModel) {
    }

    /**
     * Also receives the autostart=true or autostart=false string from setAutoStart, which is
     * dropped here.
     */
    override fun trackParam(param: String) {
    }

    /**
     * No page stack is kept, so entering and leaving pages in any order, or entering only, has no
     * effect.
     */
    override fun trackPageEntered(pageId: String) {
    }

    override fun trackAccessEvent(name: String, additionalParams: Map<String, String>?) {
    }

    override fun trackPageLeft(pageId: String) {
    }

    override fun trackPageError(pageId: String, errorCode: String?, messageDesc: String?) {
    }

    override fun trackPageClosed(pageId: String) {
    }

    override fun trackPageRefreshed(pageId: String) {
    }

    override fun trackBackPressed() {
    }

    override fun trackPageViewed(pageId: String) {
    }

    override fun trackActionResult(name: String) {
    }

    override fun trackCustomParams(params: Map<String, String>) {
    }

    /**
     * The throwable is neither logged nor rethrown, so an error reported only through this tracker
     * leaves no trace.
     */
    override fun trackThrowable(throwable: Throwable) {
    }

    /**
     * Likewise nothing is logged or rethrown, whatever the content id and type.
     */
    override fun trackException(e: Exception, contentId: String, type: String) {
    }

    override fun trackAssetOpened(pageId: String, assetTitle: String, seriesTitle: String?) {
    }

    override fun trackPackageViewed(packageId: String?) {
    }

    override fun trackPackageSelected(packageId: String?, planId: String?) {
    }

    override fun trackLoginStart() {
    }

    /**
     * isLoggedIn is ignored, so no login state is remembered between calls.
     */
    override fun trackLoginStateChanged(isLoggedIn: Boolean) {
    }

    override fun trackSplashShown() {
    }

    override fun trackPackagePurchased(packageId: String?) {
    }

    override fun trackLogout() {
    }

    override fun trackProfileOpened() {
    }

    override fun trackAvatarChanged(avatarId: String) {
    }

    override fun trackSignUp() {
    }

    override fun trackRegistrationStart() {
    }

    override fun trackTrialStarted() {
    }

    override fun trackSubscriptionStart() {
    }

    override fun trackOnboardingCompleted() {
    }

    override fun trackPinEntered() {
    }

    override fun trackOptionSelected(pageId: String, option: String) {
    }

    override fun trackRetryClicked() {
    }

    override fun trackSearchQueried(query: String) {
    }

    override fun trackPackageChanged(packageId: String?, planId: String?, pageId: String) {
    }

    override fun trackFilterApplied(filterPageName: String, pageId: String?, filter: String?) {
    }

    /**
     * pageId arrives as null when the caller omits it, through the interface default.
     */
    override fun trackWebPageOpened(type: AnalyticsTracker.WebPageType, pageId: String?) {
    }

    override fun trackCatalogItemOpened(assetTitle: String, seriesTitle: String?, genres: String?) {
    }

    override fun trackFeedOpened(pageId: String, feedID: String) {
    }

    /**
     * errorCode arrives as null when omitted, through the interface default.
     */
    override fun trackDownloadError(assetTitle: String, seriesTitle: String?, errorCode: String?) {
    }

    override fun trackAssetWithOwner(assetTitleWithType: String, owner: String?) {
    }

    override fun trackTitleViewed(title: String) {
    }

    override fun trackPageToggle(pageId: String, state: Boolean, assetTitle: String) {
    }

    override fun trackAssetTypeToggle(
        pageId: String,
        state: Boolean,
        assetType: AssetType,
        assetTitle: String?
    ) {
    }

    override fun trackCheckboxToggled(checked: Boolean) {
    }

    override fun trackCastRequested(castType: String, pageId: String) {
    }

    /**
     * isNav arrives as false when omitted, through the interface default.
     */
    override fun trackDiscoveryAssetClicked(
        pageId: String,
        feedID: String,
        title: String,
        feedPos: String?,
        assetPos: String?,
        isNav: Boolean
    ) {
    }

    override fun trackAssetDetailsViewed(
        pageId: String,
        assetTitle: String,
        seriesTitle: String?,
        genres: String?
    ) {
    }

    override fun trackAssetSelected(pageId: String, assetTitle: String, seriesTitle: String?) {
    }

    override fun trackSeasonSelected(season: String?, seriesId: String?, seriesTitle: String?) {
    }

    override fun trackAutoStartToggle(autoStart: Boolean) {
    }

    override fun trackAssetExpanded(pageId: String, assetTitle: String, seriesTitle: String?) {
    }

    override fun trackAssetFavorited(pageId: String, assetTitle: String, seriesTitle: String?) {
    }

    override fun trackAssetWatchlistAdded(assetTitle: String) {
    }

    override fun trackRecordingToggle(
        recType: AnalyticsTracker.RecordingType,
        pageId: String,
        state: Boolean,
        assetTitle: String
    ) {
    }

    override fun trackAssetShared(pageId: String, assetTitle: String, seriesTitle: String?) {
    }

    override fun trackPlaybackStarted() {
    }

    override fun trackPlaybackStopped() {
    }

    override fun trackPlaybackPaused() {
    }

    /**
     * A caller that omits contentOwner gets null from the interface default and must name
     * seriesTitle and contentGenre.
     */
    override fun trackPlayerEvent(
        eventName: String,
        pageId: String,
        startingPoint: PlayerStartingPoint,
        type: String,
        assetTitle: String,
        contentOwner: String?,
        seriesTitle: String?,
        contentGenre: String?
    ) {
    }

    override fun trackQualityChanged(pageId: String, quality: String) {
    }

    /**
     * The level is ignored, whatever its value.
     */
    override fun trackVolumeChanged(level: Int) {
    }

    override fun trackAudioSubtitleChange(
        pageId: String,
        assetTitle: String,
        owner: String?,
        audioOption: String?,
        subtitleOption: String?
    ) {
    }

    /**
     * id arrives as null when omitted, through the interface default.
     */
    override fun trackSwipeZap(id: String?, pageId: String) {
    }

    override fun trackAssetPlay(assetTitle: String, owner: String?, seriesTitle: String?) {
    }

    override fun trackLoginMethodChanged(isByPhoneNumber: Boolean) {
    }

    override fun trackNotificationsToggle(state: Boolean) {
    }

    override fun trackSettingsOpened() {
    }

    override fun trackPlayLoginOpened() {
    }

    override fun trackGuideOpened() {
    }

    override fun trackChannelListOpened() {
    }

    override fun trackNotificationsOpened() {
    }

    override fun trackHomeOpened() {
    }

    override fun trackEpgOpened() {
    }

    override fun trackSearchOpened() {
    }

    override fun trackDeviceRegistered() {
    }

    override fun trackCellularBlockToggle(isCellularBlocked: Boolean) {
    }

    /**
     * message_type keeps the interface's parameter name, so callers using named arguments write
     * that spelling.
     */
    override fun trackMessageReceived(title: String, message_type: String, from: String) {
    }

    override fun trackLoginMethodSelected(selectedLogin: String, pageId: String) {
    }

    override fun trackAppBackgrounded() {
    }

    override fun trackAppForegrounded() {
    }

    /**
     * The flag is ignored: passing true turns nothing on, and no member here checks it.
     */
    override fun setEnabled(shouldSendStats: Boolean) {
    }

    override fun trackKidsModeToggle(isKids: Boolean) {
    }

    /**
     * A null user type is accepted like any other value.
     */
    override fun trackUserTypeSet(userType: String?) {
    }
}
