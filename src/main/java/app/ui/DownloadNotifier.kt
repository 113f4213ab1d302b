/*
 * Supplies the download module's notification and callback hooks: the notification id, the
 * channel, the title text and a tap intent that opens the splash screen with a download deep link.
 * Download add and remove events go to an analytics tracker that is fetched from the app component
 * on each call. Connectivity checks read from the network receiver and the user preferences.
 * Failures become Result errors through the shared network mapper.
 */
package app.ui

import app.actions.AnalyticsTracker
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.model.common.ConnectionType
import app.norvator.tv.norvator.model.tvapi.Result
import com.google.gson.Gson
import app.download2.DownloadNotifier as DownloadNotificationCallbacks
import app.base2.NetworkResultMapper
import nl.wellaria.vlaanderen.R
import app.di.notification.DeepLinkBuilder
import app.prefs2.UserPreferences
import app.di3.TranslationService
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadItemUtils

class DownloadNotifier(
  private val translator: TranslationService,
  private val networkReceiver: NetworkReceiver,
  private val notificationDeepLinkHelper: DeepLinkBuilder,
  private val sharedPrefs: UserPreferences
) : DownloadNotificationCallbacks {

  /**
   * The notification icon's drawable resource id doubles as the notification id.
   */
  override fun getNotificationId(): Int {
    return R.drawable.ic_stat_notification
  }

  override fun formatTitle(downloadTitle: String): String {
    return translator.translateFormatted("sg.ui.download.apns", downloadTitle)
  }

  /**
   * The deep link URI is built from the download id. FLAG_ACTIVITY_NEW_TASK is needed because the
   * context may not be an activity.
   */
  override fun createPendingIntent(context: Context, downloadID: String): PendingIntent {
    val intent = Intent(context, SplashActivity::class.java)
    intent.action = Intent.ACTION_VIEW
    intent.data = notificationDeepLinkHelper.buildDownloadUri(downloadID)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return PendingIntent.getActivity(context, 0, intent, withFlagMask(PendingIntent.FLAG_ONE_SHOT))
  }

  override fun getChannelId(): String {
    return NorvatorDownloadService.CHANNEL_ID
  }

  /**
   * Genres are sent as a JSON string when present; otherwise null is passed.
   */
  override fun notifyDownloadAdded(download: DownloadItem) {
    analytics().trackCatalogItemOpened(
      DownloadItemUtils.getAssetId(download),
      DownloadItemUtils.getAssetTitle(download),
      download.assetData.genres?.let { Gson().toJson(it) }
    )
  }

  override fun notifyDownloadRemoved(download: DownloadItem) {
    analytics().trackDownloadError(
      DownloadItemUtils.getAssetId(download),
      DownloadItemUtils.getAssetTitle(download)
    )
  }

  override fun isConnected() =
    networkReceiver.isNetworkAvailable()

  override fun isDownloadAllowed(): Boolean =
    sharedPrefs.isWifiOnlyDownloadEnabled() &&
        networkReceiver.getConnectionType() == ConnectionType.MOBILE

  /**
   * Delegates to the extension defined inside NetworkResultMapper, which `with` brings into scope.
   */
  override fun <T> toErrorResult(throwable: Throwable): Result<T> {
    return with(NetworkResultMapper) { throwable.toErrorResult() }
  }

  private fun analytics(): AnalyticsTracker {
    return AppComponentHolder
      .getApiComponent()
  }
}
