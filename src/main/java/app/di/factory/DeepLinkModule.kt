/*
 * Provides two factory methods: one hands back a RedirectInterceptor typed as an OkHttp
 * Interceptor, and the other creates a state flow for Consumable-wrapped DeepLinkAction2 values.
 */
package app.di.factory

import app.csat.DeepLinkAction2
import app.di.notification.RedirectInterceptor
import app.norvator.tv.norvator.model.consumable.Consumable
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.Interceptor

class DeepLinkModule {

    companion object {

        private const val DEEP_LINK_INTERCEPTOR = "deepLinkInterceptor"
    }

    fun asInterceptor(redirectInterceptor: RedirectInterceptor): Interceptor {
        return redirectInterceptor
    }

    /**
     * The flow starts from Consumable(null), so collectors first receive a wrapper holding no
     * action.
     */
    fun provideConsumableFlow(): MutableStateFlow<Consumable<DeepLinkAction2>> =
        MutableStateFlow(Consumable(null))
}
