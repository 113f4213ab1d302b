/*
 * Provider methods for objects tied to one PlayerActivity: the audio service, two EPG helpers that
 * take the constructor's activity as context or callback, a nullable media-URL flow with a
 * read-only view of it, a locale flow and the TV API base address. createMediaUrlFlow and
 * toStateFlow work as a pair: the mutable flow made by the first is handed back by the second
 * under the StateFlow type. Code holding the mutable reference can write, and code given the
 * StateFlow can only read.
 */
package app.di.providers

import android.app.Application
import android.content.Context
import android.media.AudioManager
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.player.core.ChangeEpgForChannelWatcher
import app.norvator.tv.norvator.player.ui.PlayerActivity
import kotlinx.coroutines.CoroutineScope as TaskScope
import app.config.FeatureConfig
import app.prefs2.UserPreferences
import app.player.countdown.CurrentEpgTracker
import app.di3.AppComponent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import app.language.asLocale
import app.language.getDeviceLocale
import okhttp3.Interceptor as LoggingInterceptor
import app.tvapi2.PlayerRepository
import app.ui.BooleanFlowDelegate
import java.util.Locale

class ActivityServicesModule(private val playerActivity: PlayerActivity) {

    fun getAudioManager(application: Application): AudioManager =
        application.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun createChangeEpgWatcher(
        playerTransaction: PlayerRepository,
        scope: TaskScope,
        isProcessResumed: BooleanFlowDelegate
    ) = ChangeEpgForChannelWatcher(
        context = playerActivity,
        playerTransaction = playerTransaction,
        processScope = scope,
        isProcessResumed = isProcessResumed
    )

    fun createPlayerObserver(
        playerTransaction: PlayerRepository,
        scope: TaskScope
    ) = CurrentEpgTracker(
        callback = playerActivity,
        playerTransaction = playerTransaction,
        scope = scope
    )

    /**
     * Reuses the interceptor held by the application component instead of building one here.
     */
    fun createLoggingInterceptor(dp: AppComponent): LoggingInterceptor = dp.loggingInterceptor

    /**
     * Returns the same instance unchanged and only narrows its static type, so values written
     * through the mutable reference are seen by readers of this one.
     */
    fun toStateFlow(flow: MutableStateFlow<AssetMediaUrl?>): StateFlow<AssetMediaUrl?> {
        return flow
    }

    /**
     * Starts at null and holds it until a caller sets a value.
     */
    fun createMediaUrlFlow(): MutableStateFlow<AssetMediaUrl?> {
        return MutableStateFlow(null)
    }

    fun createLocaleFlow(sharedPrefs: UserPreferences): StateFlow<Locale> {
        // A blank stored code, meaning empty or whitespace only, falls back to the device locale;
        // any other code goes through asLocale. The value is read once here, and nothing in this
        // module updates the flow afterwards.
        val language = sharedPrefs.getLanguageCode().takeIf { it.isNotBlank() }?.asLocale() ?: getDeviceLocale()
        return MutableStateFlow(language)
    }

    /**
     * Returns the TV API endpoint rather than a country: a non-null, non-blank override from
     * preferences wins, otherwise the configured tvapiEndpoint is used.
     */
    fun getCountryCode(flavorConstants: FeatureConfig, sharedPrefs: UserPreferences): String {
        return sharedPrefs.tvapiEndpointOverride?.takeIf { it.isNotBlank() } ?: flavorConstants.tvapiEndpoint
    }

    companion object
}
