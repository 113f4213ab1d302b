/*
 * Scarlet websocket interface that sends queries and exposes incoming queries and connection state
 * as flows.
 */
package app.messagequeue

import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery
import kotlinx.coroutines.flow.Flow

interface MessageService {
    @com.tinder.scarlet.ws.Send
    fun isMessageValid(messageQuery: WebSocketMessageQuery): Boolean

    @com.tinder.scarlet.ws.Receive
    fun incomingMessages(): Flow<WebSocketMessageQuery>

    @com.tinder.scarlet.ws.Receive
    fun observeState(): Flow<com.tinder.scarlet.State>
}
