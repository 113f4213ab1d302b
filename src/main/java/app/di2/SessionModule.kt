/*
 * Picks the concrete analytics tracker and payment manager for a session. The tracker depends on a
 * feature flag. The payment manager is a PurchaseViewModel built from the given scope, receipt
 * verifier, login controller, event flow and packages fetcher.
 */
package app.di2

import android.app.Application
import app.analytics.AnalyticsTracker
import app.analytics.AppsFlyerManager
import app.analytics.ReleaseFlavorConfig
import app.auth.SsoLoginController
import app.config.FeatureConfig
import app.di.PurchaseViewModel
import app.packages.ui.PackagesFetcher
import app.ui.ReceiptVerifier
import kotlinx.coroutines.flow.MutableSharedFlow
import payment.PaymentManager
import kotlinx.coroutines.CoroutineScope

class SessionModule {

    /**
     * The string comparison is between two constants and is always true, so only
     * isAppsFlyerEnabled decides between AppsFlyerManager and ReleaseFlavorConfig.
     */
    fun createAnalyticsTracker(
        application: Application,
        flavorConstants: FeatureConfig,
    ): AnalyticsTracker {
        // "release" is the build type of this build
        return if (flavorConstants.isAppsFlyerEnabled && "release" != "dev") {
            AppsFlyerManager(application, flavorConstants)
        } else {
            ReleaseFlavorConfig()
        }
    }

    fun createPaymentManager(
        scope: CoroutineScope,
        receiptManager: ReceiptVerifier,
        sessionInvalidator: SsoLoginController,
        event: MutableSharedFlow<PaymentManager.PaymentState?>,
        packagesManager: PackagesFetcher
    ): PaymentManager {
        // The caller's event flow instance is handed on unchanged.
        return PurchaseViewModel(
            scope,
            receiptManager,
            sessionInvalidator,
            event,
            packagesManager
        )
    }

}
