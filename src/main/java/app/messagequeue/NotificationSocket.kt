/*
 * Contract for the notification websocket. Callers supply the URL and token and switch the active
 * and paused state. They can observe notifications per source or raw messages, and send messages,
 * requests and errors.
 */
package app.messagequeue

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.message_queue.query.Params
import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery
import app.norvator.tv.norvator.model.tvapi.message_queue.response.NotifyResponse
import kotlinx.coroutines.flow.Flow

interface NotificationSocket {
    val noRetransmission: Boolean
    val noBuffering: Boolean

    fun observeNotifications(notifySource: NotifySource): Flow<NotifyResponse>
    fun setUrl(url: String)
    fun setToken(token: Expirable<String>)
    fun setActive(active: Boolean)
    fun setPaused(paused: Boolean)

    fun observeMessages(): Flow<WebSocketMessageQuery>
    fun sendMessage(message: WebSocketMessageQuery)
    fun sendRequest(webSocketMessageQuery: WebSocketMessageQuery)
    fun sendWebSocketMessage(webSocketMessageQuery: WebSocketMessageQuery)
    /**
     * Every parameter is optional: all default to null except withPrefix, which defaults to true.
     * Callers can name only the fields they need.
     */
    fun sendError(
            code: String? = null,
            message: String? = null,
            title: String? = null,
            context: MessageQueryContext? = null,
            errorLevel: ErrorLevel? = null,
            trace: String? = null,
            params: Params? = null,
            withPrefix: Boolean = true
    )
}
