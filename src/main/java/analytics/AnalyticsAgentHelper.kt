/*
 * Turns the app's analytics calls into Firebase Analytics events and user properties, and forwards
 * some of them to zenvotoHelper and AppSingletons.instance. Most public track methods build a
 * Bundle or String map and pass it to one of four private builders (logPackageEvent,
 * logContentEvent, logDownloadEvent, logStateChange). Others pass it straight to logFirebaseEvent,
 * the only place firebaseAnalytics.logEvent is called. The builders add a key only when its
 * argument is non-null. Several zenvotoHelper calls receive bundleToMap of the same Bundle that
 * then goes to Firebase, so both see the same keys. A few methods set user properties, the current
 * screen or the collection flag instead of logging an event.
 */
package analytics

import app.actions.AnalyticsTracker
import app.actions.AnalyticsTracker.RecordingType
import app.actions.AnalyticsTracker.WebPageType
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import app.norvator.tv.norvator.model.UserInfoModel
import app.norvator.tv.norvator.model.extensions.jonToStringWithComma
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.AssetType
import com.google.firebase.analytics.FirebaseAnalytics
import app.di.AppSingletons
import app.zenvoto.ZenvotoHelper
import kotlinx.coroutines.CoroutineScope
import app.prefs2.UserPreferences

/**
 * Implements AnalyticsTracker by sending every event to Firebase Analytics. Some calls also go to
 * ZenvotoHelper and to the AppSingletons shared instance. Event names sent do not always follow
 * the method names, so check the string literal before moving or renaming a call.
 */
class AnalyticsAgentHelper(
        private val applicationContext: Context,
        private val sharedPreferences: UserPreferences,
        private val firebaseAnalytics: FirebaseAnalytics,
        private val scope: CoroutineScope,
        private val zenvotoHelper: ZenvotoHelper
): AnalyticsTracker {

    companion object {
        /**
         * Log tag, used only when trackParam rejects a value.
         */
        private const val TAG = "AnalyticsAgentHelper"
    }

    /**
     * Shared by the four package tracks (selected, purchased, changed, viewed). Each passes its
     * own event name, and only trackPackageChanged supplies a pageId. trackPackageSelected("p1",
     * "m") sends "package_selection" with package_id=p1 and package_selection=m.
     */
    private fun logPackageEvent(
        event: String,
        packageId: String?,
        planId: String?,
        pageId: String?
    ) {
        // package_id is always written, even when null, so Zenvoto always gets the key (as "" when
        // null). The plan and page keys are added only when present.
        val bundle = bundleOf(
            "package_id" to packageId
        )

        if (planId != null)
            bundle.putString("package_selection", planId)

        if (pageId != null)
            bundle.putString("page_id", pageId)

        // Zenvoto is sent the map before Firebase is called, and both see the same set of keys.
        zenvotoHelper.sendEvent(event, bundle.bundleToMap())
        logFirebaseEvent(event, bundle)
    }

    /**
     * Funnel for every logged event in this class. User properties, setCurrentScreen and the
     * collection flag go to firebaseAnalytics directly and do not pass through here.
     */
    private fun logFirebaseEvent(name: String, params: Bundle) {
        firebaseAnalytics.logEvent(name, params)
    }

    /**
     * Builds a String-only Bundle from optional content fields plus caller params. In the shown
     * callers only trackTitleViewed passes an id, and none passes type or details. For example,
     * trackSearchQueried("abc") logs "search" with only search_query=abc.
     */
    private fun logContentEvent(
        event: String,
        id: String?,
        type: String?,
        details: String?,
        additionalParams: Map<String, String>?
    ) {

        val bundle = Bundle().apply {
            if (id != null)
                putString("content_id", id)

            if (type != null)
                putString("content_type", type)

            if (details != null)
                putString("details", details)

            // Caller params are written after the fixed keys, so a map entry named content_id,
            // content_type or details replaces the value set above.
            additionalParams?.forEach { param ->
                putString(param.key, param.value)
            }
        }

        logFirebaseEvent(event, bundle)
    }

    /**
     * Prefixes the event name with "download_", so trackPageViewed("p1") logs "download_quality"
     * with page_id=p1. In the shown callers state comes only from trackNotificationsToggle and is
     * stored as the text "true" or "false" under key "set". option comes only from
     * trackQualityChanged, and errorCode only from trackDownloadError.
     */
    private fun logDownloadEvent(
        eventName: String,
        pageId: String?,
        assetTitle: String?,
        seriesTitle: String?,
        genres: String?,
        option: String?,
        state: Boolean?,
        errorCode: String?
    ) {
        val bundle = Bundle().apply {
            if (pageId != null)
                putString("page_id", pageId)

            if (assetTitle != null)
                putString("asset_title", assetTitle)

            if (seriesTitle != null)
                putString("series_title", seriesTitle)

            if (genres != null)
                putString("content_genre", genres)

            if (option != null)
                putString("option", option)

            if (state != null)
                putString("set", state.toString())

            if (errorCode != null)
                putString("error_code", errorCode)
        }

        logFirebaseEvent("download_$eventName", bundle)
    }
    /**
     * Flattens a Bundle into the String map Zenvoto takes. A null key or a null value becomes "".
     * A value that is not a String also becomes "", because getString returns null for it. For
     * example, bundleOf("package_id" to null) maps to {"package_id" to ""}.
     */
    private fun Bundle.bundleToMap(): Map<String, String> {
        return keySet().associate { key -> (key ?: "") to (getString(key) ?: "") }
    }

    /**
     * The event name comes from state: true gives "set_" + what and false gives "delete_" + what.
     * For example, trackPageToggle with state=false logs "delete_reminder". assetType adds its
     * type field as content_type, and recType adds its typeName as record_type.
     */
    private fun logStateChange(
        what: String,
        pageId: String?,
        state: Boolean,
        assetType: AssetType?,
        recType: RecordingType?,
        assetTitle: String?
    ) {
        val bundle = Bundle()

        if (assetType != null)
            bundle.putString("content_type", assetType.type)

        if (pageId != null)
            bundle.putString("page_id", pageId)

        if (recType != null)
            bundle.putString("record_type", recType.typeName)

        if (assetTitle != null)
            bundle.putString("asset_title", assetTitle)

        logFirebaseEvent((if (state) "set_" else "delete_") + what, bundle)
    }

    /**
     * Logs set_shouldSendStats or delete_shouldSendStats with an empty bundle.
     */
    private fun logShouldSendStats(shouldSendStats: Boolean) {
        logStateChange("shouldSendStats", null, shouldSendStats, null, null, null)
    }

    override fun trackAvatarChanged(avatarId: String) {
        // Keeps only the text after the last '/'. "avatars/12/a.png" gives "a.png". An id with no
        // '/' is kept whole, and one ending in '/' gives "". split always returns at least one
        // element, so the index below is always in range.
        val avatarIdSplit = avatarId.split('/')
        val avatarIdShort = avatarIdSplit[avatarIdSplit.size - 1]

        val bundle = Bundle().apply {
            putString("id", avatarIdShort)
        }
        logFirebaseEvent("members_member_avatar_id", bundle)
    }

    override fun trackSplashShown() {
        logContentEvent("logged_out", null, null, null, null)
    }

    override fun trackPageToggle(pageId: String, state: Boolean, assetTitle: String) {
        logStateChange("reminder", pageId, state, null, null, assetTitle)
    }

    override fun trackLoginStart() {
        logContentEvent("volume", null, null, null, null)
    }

    override fun trackFeedOpened(pageId: String, feedID: String) {
        // Joins the two ids as "pageId, feedID", so "home" and "f7" give "home, f7". The joined
        // text goes through trimToEventMax before it is stored.
        val feedIdStr = String.format("%s, %s", pageId, feedID)

        val bundle = Bundle().apply {
            putString("feed_id", feedIdStr.trimToEventMax())
        }

        logFirebaseEvent("access_viewall_page", bundle)
    }

    override fun trackLogout() {
        logContentEvent("access_member_edit",  null, null, null, null)
    }

    override fun trackSearchOpened() {
        // Shares the event name access_members_selection with trackEpgOpened. Only the source
        // value tells them apart: "more" here and "onstart" there.
        val bundle = Bundle().apply {
            putString("source", "more")
        }
        logFirebaseEvent("access_members_selection", bundle)
    }

    override fun trackAssetDetailsViewed(
        pageId: String,
        assetTitle: String,
        seriesTitle: String?,
        genres: String?
    ) {
        // Logs "download_start" with the page, titles and genres. The option, state and error
        // fields stay unset.
        logDownloadEvent(
            "start",
            pageId,
            assetTitle,
            seriesTitle,
            genres,
            null,
            null,
            null
        )
    }

    override fun trackHomeOpened() {
        val bundle = Bundle().apply {
            putString("source", "more")
        }
        logFirebaseEvent("access_members_manager", bundle)
    }

    override fun trackPlayerEvent(eventName: String, pageId: String, startingPoint: PlayerStartingPoint, type: String, assetTitle: String, contentOwner: String?, seriesTitle: String?, contentGenre: String?) {
        // Trailers skip the rest of this method. They are logged as a "trailer" event, eventName
        // is ignored, and nothing is sent to Zenvoto.
        if (startingPoint == PlayerStartingPoint.TRAILER) {
            trackAssetWithOwner("$type, $assetTitle", contentOwner)
        } else {
            // Firebase gets the title with the type in front, so type "movie" and title "X" give
            // "movie, X". The play branch below sends the bare title to the other sinks.
            val params = bundleOf(
                    "asset_title" to "$type, $assetTitle",
                    "page_id" to pageId,
                    "started_from" to startingPoint.type
            )

            contentOwner?.let {
                params.putString("content_owner", it)
            }

            seriesTitle?.let {
                params.putString("series_title", it)
            }

            contentGenre?.let {
                params.putString("content_genre", it)
            }

            // Only "play" events go to Zenvoto and AppSingletons. Those get the bare title, and
            // the owner goes under "owner_name" instead of "content_owner".
            if (eventName == "play") {
                // For play events, zenvotoHelper.trackAssetView runs first, then the AppSingletons
                // event, and the Firebase event is logged last.
                zenvotoHelper.trackAssetView(assetTitle, contentOwner, seriesTitle)

                val zenvotoParams = hashMapOf(
                    "asset_title" to assetTitle
                )

                contentOwner?.let {
                    zenvotoParams["owner_name"] = it
                }

                seriesTitle?.let {
                    zenvotoParams["series_title"] = it
                }

                AppSingletons.instance.trackCustomEvent("play", zenvotoParams)
            }

            // Runs for every non-trailer start, play or not, with the caller's eventName as the
            // Firebase event name.
            logFirebaseEvent(eventName, params)
        }
    }

    override fun trackPageError(pageId: String, errorCode: String?, messageDesc: String?) {
        // error_code and message_description are always present. A null errorCode, or one that
        // formatErrorCode turns into null, becomes "". A null messageDesc is trimmed as "".
        val bundle = bundleOf(
                "page_id" to pageId,
                "error_code" to (formatErrorCode(errorCode) ?: ""),
                "message_description" to (messageDesc ?: "").trimToEventMax()
        )

        // The same three keys are set as contact fields on zenvotoHelper, not sent as a
        // zenvotoHelper event, before Firebase logs "app_message".
        zenvotoHelper.setContactFields(bundle.bundleToMap())
        logFirebaseEvent("app_message", bundle)
    }

    override fun trackFilterApplied(filterPageName: String, pageId: String?, filter: String?) {
        val bundle = Bundle().apply {
            // The event name is the caller's filterPageName. putString runs even when pageId or
            // filter is null, so both keys are present, with null values.
            putString("page_id", pageId)
            putString("filter_value", filter)
        }
        logFirebaseEvent(filterPageName, bundle)
    }

    override fun trackCustomParams(params: Map<String, String>) {
        // The same caller map goes unchanged to both Zenvoto and Firebase.
        zenvotoHelper.sendEvent("access_details", params)
        logContentEvent("access_details", null, null, null, params)
    }

    override fun trackNotificationsToggle(state: Boolean) {
        // Logs "download_quality_Dont_ask" with set="true" or "false" and no other keys.
        logDownloadEvent("quality_Dont_ask", null, null, null, null, null, state, null)
    }

    override fun trackSettingsOpened() {
        logContentEvent("sms_authenticate", null, null, null, null)
    }

    override fun trackAssetFavorited(pageId: String, assetTitle: String, seriesTitle: String?) {
        logDownloadEvent("renew", pageId, assetTitle, seriesTitle, null, null, null, null)
    }

    override fun trackException(e: Exception, contentId: String, type: String) {
        val bundle = Bundle()

        // Uses the class's toString, so an IOException gives "class java.io.IOException".
        // error_mess is left out when the message is null.
        bundle.putString("error_type", e.javaClass.toString())

        if (e.message != null)
            bundle.putString("error_mess", e.message!!)

        bundle.putString("content_id", contentId)
        bundle.putString("content_type", type)

        logFirebaseEvent("player_error", bundle)
    }

    override fun trackSubscriptionStart() {
        logDownloadEvent("edit_cancel", null, null, null, null, null, null, null)
    }

    override fun trackProfileOpened() {
        logContentEvent("scrubber_action", null, null, null, null)
    }

    override fun trackAudioSubtitleChange(pageId: String, assetTitle: String, owner: String?, audioOption: String?, subtitleOption: String?) {
        val bundle = Bundle().apply {
            // asset_title and page_id are always written. Owner, audio and subtitle keys are added
            // only when non-null.
            putString("asset_title", assetTitle)
            putString("page_id", pageId)
            owner?.let { putString("content_owner", it) }
            audioOption?.let { putString("audio_option", it) }
            subtitleOption?.let { putString("subtitles_option", it) }
        }

        logFirebaseEvent("subtitles", bundle)
    }

    override fun trackDownloadError(assetTitle: String, seriesTitle: String?, errorCode: String?) {
        logDownloadEvent("error", null, assetTitle, seriesTitle, null, null, null, errorCode)
    }

    override fun trackChannelListOpened() {
        logContentEvent("select_login", null, null, null, null)
    }

    /**
     * Uses the caller's name as the event name, unchanged, with no params.
     */
    override fun trackActionResult(name: String) {
        logContentEvent(name, null, null, null, null)
    }

    override fun trackAction(action: String) {
        val bundle = bundleOf("action" to action)
        logFirebaseEvent("message_action", bundle)
    }

    override fun trackEpgOpened() {
        val bundle = Bundle().apply {
            putString("source", "onstart")
        }
        logFirebaseEvent("access_members_selection", bundle)
    }

    override fun trackAccessEvent(name: String, additionalParams: Map<String, String>?) {
        // Prefixes the caller's name, so "settings" logs "access_settings". A null map logs the
        // event with no keys.
        logContentEvent("access_" + name, null, null, null, additionalParams)
    }

    override fun trackRecordingToggle(recType: RecordingType, pageId: String, state: Boolean, assetTitle: String) {
        logStateChange("recordings", pageId, state, null, recType, assetTitle)
    }

    override fun trackAssetShared(pageId: String, assetTitle: String, seriesTitle: String?) {
        logDownloadEvent("status", pageId, assetTitle, seriesTitle, null, null, null, null)
    }

    /**
     * The same pageId goes in front of both feedID and title, so pageId "home" and title "X" store
     * "home, X".
     */
    override fun trackDiscoveryAssetClicked(pageId: String, feedID: String, title: String, feedPos: String?, assetPos: String?, isNav: Boolean) {
        val titleStr = String.format("%s, %s", pageId, title)
        val feedIdStr = String.format("%s, %s", pageId, feedID)
        // isNav switches the title and position keys: nav_title and nav_pos when true, asset_title
        // and asset_pos when false. feed_pos keeps the same key either way, and each position is
        // written only when non-null.
        val titleKey = if (isNav) "nav_title" else "asset_title"
        val posKey = if (isNav) "nav_pos" else "asset_pos"

        val bundle = Bundle().apply {
            putString("feed_id", feedIdStr.trimToEventMax())
            putString(titleKey, titleStr.trimToEventMax())
            feedPos?.let { putString("feed_pos", it) }
            assetPos?.let { putString(posKey, it) }
        }

        logFirebaseEvent("row_asset_selected", bundle)
    }

    override fun trackSearchQueried(query: String) {
        logContentEvent("search", null, null, null, mapOf("search_query" to query))
    }

    override fun trackPageViewed(pageId: String) {
        // Logs "download_quality" with page_id only.
        logDownloadEvent("quality", pageId, null, null, null, null, null, null)
    }

    override fun trackPageClosed(pageId: String) {
        val bundle = Bundle().apply {
            putString("page_id", pageId)
        }

        logFirebaseEvent("scroll_reach_end", bundle)
    }

    override fun trackOptionSelected(pageId: String, option: String) {
        val bundle = bundleOf("page_id" to pageId, "gdpr_option" to option)
        logFirebaseEvent("gdpr", bundle)
    }

    override fun trackPlaybackStarted() {
        logContentEvent("members_member_remove", null, null, null, null)
    }

    override fun trackPlaybackPaused() {
        logContentEvent("untrusted_device", null, null, null, null)
    }

    override fun trackPlaybackStopped() {
        // Logs "download_edit" with an empty bundle.
        logDownloadEvent("edit", null, null, null, null, null, null, null)
    }

    override fun trackPackageSelected(packageId: String?, planId: String?) {
        logPackageEvent("package_selection", packageId, planId, null)
    }

    override fun trackActivityStarted(activity: Activity, activityName: String) {
        // Passing null as the class override leaves the screen class to Firebase's default for the
        // given activity.
        firebaseAnalytics.setCurrentScreen(activity, activityName, null)
    }

    override fun trackPackagePurchased(packageId: String?) {
        logPackageEvent("package_content", packageId, null, null)
    }

    override fun trackRegistrationStart() {
        // The Zenvoto unregister is called first. The logout is then recorded in both
        // AppSingletons and Firebase under "logout".
        zenvotoHelper.unregister()
        AppSingletons.instance.trackCustomEvent("logout")
        logContentEvent("logout", null, null, null, null)
    }

    override fun trackSwipeZap(id: String?, pageId: String) {
        logContentEvent("swipe_zap", null, null, null, mapOf("page_id" to pageId))
    }

    override fun trackWebPageOpened(type: WebPageType, pageId: String?) {
        // params stays null when pageId is null, so the event then has no keys. The event name is
        // "access_" plus type.typeName.
        val params = pageId?.run {
            mapOf("page_id" to pageId)
        }
        logContentEvent("access_" + type.typeName, null, null, null, params)
    }

    override fun trackDeviceRegistered() {
        logContentEvent("select_mobile_data_usage", null, null, null, null)
    }

    override fun trackKidsModeToggle(isKids: Boolean) {
        val bundle = Bundle().apply {
            putString("kids", isKids.toString())
        }

        logFirebaseEvent("members_member_kids_switched", bundle)
    }

    override fun trackQualityChanged(pageId: String, quality: String) {
        logDownloadEvent("option", pageId, null, null, null, quality, null, null)
    }

    override fun trackAssetPlay(assetTitle: String, owner: String?, seriesTitle: String?) {
        // Unlike the play branch of trackPlayerEvent, the owner goes under content_owner here, and
        // the same map is sent to Firebase.
        val zenvotoParams = hashMapOf(
            "asset_title" to assetTitle,
        )

        owner?.let {
            zenvotoParams["content_owner"] = it
        }

        seriesTitle?.let {
            zenvotoParams["series_title"] = it
        }

        // zenvotoHelper.clearSession runs first. AppSingletons then records play_duration_30 with
        // no params, and Firebase logs play_duration_30 with the title fields.
        zenvotoHelper.clearSession()
        AppSingletons.instance.trackCustomEvent("play_duration_30")
        logContentEvent("play_duration_30", null, null, null, zenvotoParams)
    }

    override fun trackSignUp() {
        logContentEvent("members_error_maxmembers", null, null, null, null)
    }

    /**
     * Sets user properties and logs no event. communityName is set only when non-null.
     */
    override fun trackUserInfoUpdated(userInfoModel: UserInfoModel) {
        var products: String? = null
        var offers: String? = null
        // Each list's ids are joined by jonToStringWithComma(36). A null list leaves its property
        // unchanged. An empty list still sets the property to whatever the join returns for it.
        userInfoModel.products?.apply {
            products = map { it.id }.jonToStringWithComma(36)
        }
        userInfoModel.offers?.apply {
            offers = map { it.id }.jonToStringWithComma(36)
        }

        userInfoModel.communityName?.let {
            firebaseAnalytics.setUserProperty("user_community", it)
        }

        if (products != null) {
            firebaseAnalytics.setUserProperty("user_products", products!!)
        }
        if (offers != null) {
            firebaseAnalytics.setUserProperty("user_offers", offers!!)
        }
    }

    override fun trackCatalogItemOpened(assetTitle: String, seriesTitle: String?, genres: String?) {
        logDownloadEvent("finish", null, assetTitle, seriesTitle, genres, null, null, null)
    }

    override fun trackLoginStateChanged(isLoggedIn: Boolean) {
        val bundle = Bundle().apply {
            // The value is stored as the text "true" or "false". The same map goes to Zenvoto
            // custom fields, AppSingletons and Firebase.
            putString("logged_in", isLoggedIn.toString())
        }
        zenvotoHelper.setCustomFields(bundle.bundleToMap())
        AppSingletons.instance.trackCustomEvent("logged_in", bundle.bundleToMap())
        logFirebaseEvent("logged_in", bundle)
    }

    override fun trackAssetWatchlistAdded(assetTitle: String) {
        val bundle = Bundle().apply {
            putString("asset_title", assetTitle)
        }
        logFirebaseEvent("reminder", bundle)
    }

    override fun trackAssetOpened(pageId: String, assetTitle: String, seriesTitle: String?) {
        logDownloadEvent("resume", pageId, assetTitle, seriesTitle, null, null, null, null)
    }

    override fun trackTrialStarted() {
        logContentEvent("remove_connected_device", null, null, null, null)
    }

    override fun trackGuideOpened() {
        logContentEvent("10sec_action", null, null, null, null)
    }

    override fun trackPinEntered() {
        logContentEvent("sms_code_error", null, null, null, null)
    }

    override fun trackAutoStartToggle(autoStart: Boolean) {
        // The flag is stored as the text "true" or "false" under the event "continue_watching".
        val bundle = bundleOf(
            "auto_start" to autoStart.toString()
        )
        logFirebaseEvent("continue_watching", bundle)
    }

    override fun trackMessageReceived(title: String, message_type: String, from: String) {
        val bundle = bundleOf(
                "title" to title,
                "type" to message_type,
                "opened_from" to from
        )
        logFirebaseEvent("message_details", bundle)
    }

    override fun trackPackageChanged(packageId: String?, planId: String?, pageId: String) {
        logPackageEvent("package_purchase", packageId, planId, pageId)
    }

    override fun trackSessionEnded() {
        logContentEvent("access_member_add", null, null, null, null)
    }

    override fun trackLoginMethodChanged(isByPhoneNumber: Boolean) {
        val bundle = Bundle().apply {
            putString("is_by_phone_number", isByPhoneNumber.toString())
        }

        logFirebaseEvent("send_authentication_code", bundle)
    }

    override fun trackUserTypeSet(userType: String?) {
        // A null or blank type returns early. No property changes, and Zenvoto and AppSingletons
        // are not updated.
        if (userType.isNullOrBlank()) {
            return
        }

        // The status is read from sharedPreferences at call time. It goes to Firebase as
        // user_status and to zenvotoHelper together with the type. AppSingletons gets only the
        // type.
        val userStatus = sharedPreferences.getUserStatus()

        firebaseAnalytics.let { fba ->
            fba.setUserProperty("user_status", userStatus)
            fba.setUserProperty("user_type", userType)
        }

        zenvotoHelper.setUserType(userType, userStatus)
        AppSingletons.instance.setUserType(userType)
    }

    override fun trackPageEntered(pageId: String) {
        val params = mapOf("page_id" to pageId)
        logContentEvent("live_tv_action", null, null, null, params)
    }

    override fun trackOnboardingCompleted() {
        logContentEvent("login_with_username", null, null, null, null)
    }

    override fun trackTitleViewed(title: String) {
        // The title is the only content_id passed to logContentEvent anywhere in this class. It is
        // logged under "rent".
        logContentEvent("rent", title, null, null, null)
    }

    override fun trackPlayLoginOpened() {
        logDownloadEvent("edit_delete", null, null, null, null, null, null, null)
    }

    override fun trackVolumeChanged(level: Int) {
        val bundle = bundleOf("level" to level.toString())
        logFirebaseEvent("pg_set_level", bundle)
    }

    override fun trackPageLeft(pageId: String) {
        val bundle = Bundle().apply {
            putString("page_id", pageId)
        }

        logFirebaseEvent("cast_menu", bundle)
    }

    override fun trackCastRequested(castType: String, pageId: String) {
        val params = mapOf("cast_type" to castType, "page_id" to pageId)
        logContentEvent("cast_connect", null, null, null, params)
    }

    override fun trackPageRefreshed(pageId: String) {
        val params = mapOf("page_id" to pageId)
        logContentEvent("restart_tv_action", null, null, null, params)
    }

    override fun trackThrowable(throwable: Throwable) {
        // Reads device fields from android.os.Build. os_version (SDK_INT) and app_version (an
        // integer literal) go in as ints, not Strings, unlike most other events here.
        // last_stacktrace_element is the file name of the last frame in the array, which is the
        // outermost call. It is null when the trace is empty or that frame has no file name.
        val bundle = bundleOf(
            "device_brand" to Build.MANUFACTURER,
            "device_model" to Build.MODEL,
            "os_version" to Build.VERSION.SDK_INT,
            "app_version" to 1695375065,
            "last_stacktrace_element" to throwable.stackTrace.lastOrNull()?.fileName,
        )

        logFirebaseEvent("chromecastObfuscateException", bundle)
    }

    override fun trackBackPressed() {
        logContentEvent("sms_msisdn_error", null, null, null, null)
    }

    override fun trackSeasonSelected(season: String?, seriesId: String?, seriesTitle: String?) {
        val bundle = Bundle().apply {
            // All three keys are written even when null. The series id goes under the key serieId
            // as spelled.
            putString("season", season)
            putString("series_title", seriesTitle)
            putString("serieId", seriesId)
        }
        logFirebaseEvent("access_season", bundle)
    }

    override fun trackAssetExpanded(pageId: String, assetTitle: String, seriesTitle: String?) {
        // Logs "download_delete" with the page and titles.
        logDownloadEvent("delete", pageId, assetTitle, seriesTitle, null, null, null, null)
    }

    override fun setEnabled(shouldSendStats: Boolean) {
        // The stats event is logged before the collection flag changes, so it is sent while the
        // previous setting still applies.
        logShouldSendStats(shouldSendStats)
        firebaseAnalytics.setAnalyticsCollectionEnabled(shouldSendStats)
    }

    override fun trackPackageViewed(packageId: String?) {
        logPackageEvent("more_package", packageId, null, null)
    }

    override fun trackLoginMethodSelected(selectedLogin: String, pageId: String) {
        val bundle = bundleOf(
            "login_selection" to selectedLogin,
            "page_id" to pageId
        )

        // zenvotoHelper and Firebase both get "login_prompt" with login_selection and page_id.
        // trackParam also logs "login_prompt", but only to Firebase and with no page_id.
        zenvotoHelper.sendEvent("login_prompt", bundle.bundleToMap())
        logFirebaseEvent("login_prompt", bundle)
    }

    override fun trackRetryClicked() {
        logContentEvent("access_introduction", null, null, null,null)
        // Zenvoto gets the event name only, with no params, after Firebase is called.
        zenvotoHelper.sendEvent("access_introduction")
    }

    override fun trackEvent(name: String, params: Map<String, String>?) {
        // The caller's name goes through adjustEventName before it is used. The params are passed
        // on as they are, or omitted when null.
        logContentEvent(name.adjustEventName(), null, null, null, params)
    }

    override fun trackAssetTypeToggle(pageId: String, state: Boolean, assetType: AssetType, assetTitle: String?) {
        // Logs set_favourite or delete_favourite, and includes the asset type as content_type.
        logStateChange("favourite", pageId, state, assetType, null, assetTitle)
    }

    override fun trackAppBackgrounded() {
        logContentEvent("switch_channel", null, null, null, null)
    }

    override fun trackAppForegrounded() {
        logContentEvent("resend_code", null, null, null, null)
    }

    override fun trackCellularBlockToggle(isCellularBlocked: Boolean) {
        // A true flag logs set_wifi_only and a false flag logs delete_wifi_only, both with no
        // keys.
        logStateChange("wifi_only", null, isCellularBlocked, null, null, null)
    }

    override fun trackNotificationsOpened() {
        logContentEvent("show_tips", null, null, null, null)
    }

    override fun trackAssetSelected(pageId: String, assetTitle: String, seriesTitle: String?) {
        logDownloadEvent("pause", pageId, assetTitle, seriesTitle, null, null, null, null)
    }

    override fun trackCheckboxToggled(checked: Boolean) {
        // The event name itself carries the state, so no params are added.
        val event = if (checked) "pg_enable" else "pg_disable"
        logContentEvent(event, null, null, null, null)
    }

    override fun trackParam(param: String) {
        // Only the exact lowercase values "create" and "signin" are logged. Anything else,
        // including other letter casing, is written to Logcat as an error and sends no event.
        if (param != "create" && param != "signin") {
            Log.e(TAG, "Only accepted parameters are CREATE and SIGNIN! Param is: $param")
        } else {
            val bundle = mapOf("login_selection" to param)
            logContentEvent("login_prompt", null, null, null, bundle)
        }
    }

    /**
     * trackPlayerEvent calls this for trailers with a "type, title" string. It logs the "trailer"
     * event to Firebase only, adding content_owner when owner is non-null.
     */
    override fun trackAssetWithOwner(assetTitleWithType: String, owner: String?) {
        val bundle = bundleOf("asset_title" to assetTitleWithType)

        owner?.let { bundle.putString("content_owner", owner) }

        logFirebaseEvent("trailer", bundle)
    }

    override fun trackSessionStarted() {
        // Logs "back" with no params.
        logContentEvent("back", null, null, null, null)
    }
}
