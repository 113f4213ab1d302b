package app.norvator.tv.norvator.model.message_queue

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery

/** A buffered message and, for a retransmission, when it was buffered (epoch millis). */
data class MessageBufferModel(
    val message: Expirable<WebSocketMessageQuery>,
    val timestamp: Long?
)
