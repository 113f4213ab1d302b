package app.cast

import android.content.Context
import app.norvator.tv.norvator.ExApplication
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

/**
 * Tells the Cast framework which receiver application to start (UserPreferences.getCastAppId:
 * the one the developer settings name, else the flavour's own). Named in the manifest, so the framework creates it on the first
 * CastContext.getSharedInstance.
 */
class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        val receiverId = ExApplication.component.sharedPrefs.getCastAppId().orEmpty()
        return CastOptions.Builder()
            .setReceiverApplicationId(receiverId)
            .build()
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
