/*
 * Supplies the casting objects the app needs, each built by its own method from the inputs passed
 * in. The flag checks read FeatureConfig, while the route selector, router and CastContext come
 * from the media router and Cast framework and depend on Play Services. The class keeps no state
 * of its own, so its methods can be called in any order; createCastContext is the one method that
 * can return null.
 */
package app.cast.module

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import app.cast.CastState
import app.cast.CastViewRepository
import app.cast.ui.StopMarkerFlow
import app.chromecast.CastController
import app.chromecast.ChromecastController
import app.config.FeatureConfig
import app.di3.TranslationService
import app.prefs2.UserPreferences
import app.util.isGooglePlayServicesAvailable
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastContext
import kotlinx.coroutines.flow.MutableSharedFlow

class CastControllerModule {

    fun isCastFlavor(flavorConstantsKt: FeatureConfig): Boolean {
        return flavorConstantsKt.isCastingEnabled
    }

    /**
     * Both flags must be set; with casting enabled and Chromecast disabled this gives false.
     */
    fun isCastFlavorWithOption(flavorConstantsKt: FeatureConfig): Boolean {
        return flavorConstantsKt.isCastingEnabled && flavorConstantsKt.isChromecastEnabled
    }

    fun isPlayServicesAvailable(application: Application): Boolean {
        return application.isGooglePlayServicesAvailable()
    }

    fun createMediaRouteSelector(sharedPrefs: UserPreferences): MediaRouteSelector {
        val builder = MediaRouteSelector.Builder()
        try {
            // A missing app id becomes an empty string; if categoryForCast throws, the error is
            // logged and the selector is built with no control category.
            builder.addControlCategory(CastMediaControlIntent.categoryForCast(sharedPrefs.getCastAppId() ?: ""))
        } catch (e: Exception) {
            Log.e(TAG, "category for casting cannot be determined.")
        }
        return builder.build()
    }

    fun getMediaRouter(application: Application): MediaRouter {
        return MediaRouter.getInstance(application)
    }

    /**
     * Returns null when the flag is off, Play Services are unavailable, or getSharedInstance
     * throws, so callers must handle a missing context.
     */
    fun createCastContext(application: Application, isChromecastEnabled: Boolean): CastContext? {
        //only Chromecast flavor are allowed to init the CastContext
        return if (isChromecastEnabled && application.isGooglePlayServicesAvailable()) {
            try {
                CastContext.getSharedInstance(application.applicationContext)
            } catch (e: Exception) {
                Log.e(TAG, "CastContext failed to be instantiated.")
                null
            }
        } else null
    }

    fun createCastManager(application: Application, translator: TranslationService, flavorConstants: FeatureConfig): CastController {
        return ChromecastController(application, translator, flavorConstants)
    }

    fun getChannelState(repository: CastViewRepository): LiveData<CastState> {
        return repository.castState
    }

    fun createEventFlow(): StopMarkerFlow {
        // Each call wraps a new MutableSharedFlow with no replay, so a collector that starts late
        // misses events emitted before it subscribed.
        return StopMarkerFlow(MutableSharedFlow())
    }


    companion object {
        private const val TAG = "CastControllerModule"
    }
}
