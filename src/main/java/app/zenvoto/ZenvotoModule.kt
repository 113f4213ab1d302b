/*
 * Provides the Zenvoto objects. It builds the credentials provider from ids, creates a
 * ZenvotoManager with the shared flows and scope, and exposes that same helper as the API.
 */
package app.zenvoto

import android.app.Application
import app.csat.DeepLinkAction2
import app.csat.DeepLinkParser
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.consumable.Consumable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

class ZenvotoModule {

    /**
     * The API and the helper are the same instance, so state changed through one is seen through
     * the other.
     */
    fun provideZenvotoApi(zenvotoHelper: ZenvotoHelper): ZenvotoApi = zenvotoHelper

    fun provideCredentialsProvider(fieldId: Int, appId: String): CredentialsProviderImpl =
        CredentialsProviderImpl(fieldId, appId)

    /**
     * The application must be an ExApplication, or the cast throws ClassCastException.
     */
    fun provideZenvotoHelper(
        application: Application,
        zenvotoEventFlow: MutableStateFlow<Consumable<DeepLinkAction2>>,
        zenvotoEventBuilder: DeepLinkParser,
        sharedPref: UserPreferences,
        badgeEvent: MutableStateFlow<Int>,
        scope: CoroutineScope,
        zenvotoCredentialsProviderImpl: CredentialsProviderImpl,
        loginEvent: MutableStateFlow<String>
    ): ZenvotoHelper = ZenvotoManager(
        application as ExApplication,
        zenvotoEventFlow,
        zenvotoEventBuilder,
        sharedPref,
        badgeEvent,
        scope,
        zenvotoCredentialsProviderImpl,
        loginEvent
    )

    /**
     * Each call creates a new flow starting at 0, so every consumer must receive the same instance
     * to see badge updates.
     */
    fun provideBadgeFlow(): MutableStateFlow<Int> =
        MutableStateFlow(0)

}
