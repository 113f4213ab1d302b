/*
 * Builds the websocket messaging stack. createDataProvider makes a Scarlet service over OkHttp
 * whose lifecycle combines app foreground state with the URL and token lifecycles. The socket is
 * started only while all three are started. createMessaging then passes the provider's parts, the
 * scope and the clock to a WebSocketMessageQueue, together with two bounded buffers.
 */
package app.messagequeue

import android.app.Application
import app.di.modules.Clock2
import app.lifecycle.ManualLifecycle
import app.util.collections.BoundedDeque
import com.tinder.scarlet.websocket.okhttp.newWebSocketFactory
import kotlinx.coroutines.CoroutineScope

class MessagingModule {

    companion object {
        /**
         * Given to the application-foreground lifecycle as its throttle timeout of 5 seconds.
         */
        private const val THROTTLE_TIMEOUT_MILLIS = 5000L
        /**
         * Capacity of each of the two BoundedDeque instances made in createMessaging.
         */
        private const val BUFFER_CAPACITY = 500
    }

    fun createMessaging(dataProvider: DataProvider, scope: CoroutineScope, timeProvider: Clock2): NotificationSocket {
        // The two deques are separate instances that do not share state.
        return WebSocketMessageQueue(dataProvider.service, dataProvider.urlRequestFactory, dataProvider.urlLifecycle, dataProvider.tokenLifecycle, scope, BoundedDeque(BUFFER_CAPACITY),
                BoundedDeque(BUFFER_CAPACITY), timeProvider
        )
    }

    fun createDataProvider(application: Application, okHttpClient: okhttp3.OkHttpClient, userAgent: String): DataProvider {
        return DataProviderImpl(application, userAgent, okHttpClient)
    }

    class DataProviderImpl(application: Application, userAgent: String, okHttpClient: okhttp3.OkHttpClient) : DataProvider {
        val appLifecycle: com.tinder.scarlet.Lifecycle
        override val tokenLifecycle = ManualLifecycle()
        override val urlLifecycle = ManualLifecycle()
        override val urlRequestFactory: UrlRequestFactory
        override val service: MessageService

        init {
            appLifecycle = com.tinder.scarlet.lifecycle.android.AndroidLifecycle.ofApplicationForeground(application, THROTTLE_TIMEOUT_MILLIS)
            // Scarlet's combined lifecycle is started only while the foreground, URL and token
            // lifecycles are all started. The URL and token lifecycles must therefore be driven
            // manually before any connection opens.
            val statusTypes = appLifecycle.combineWith(urlLifecycle).combineWith(tokenLifecycle)
            // Created before the service because the websocket factory reads its URL from it for
            // every connection request.
            urlRequestFactory = UrlRequestFactory(userAgent)
            service = com.tinder.scarlet.Scarlet.Builder()
                    .webSocketFactory(okHttpClient.newWebSocketFactory(urlRequestFactory))
                    .backoffStrategy(RandomBackoff)
                    .addMessageAdapterFactory(com.tinder.scarlet.messageadapter.gson.GsonMessageAdapter.Factory())
                    .addStreamAdapterFactory(StreamAdapterFactory.Factory)
                    .lifecycle(statusTypes)
                    .build().create(MessageService::class.java)
        }
    }
}
