package app.messagequeue

import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery
import kotlinx.coroutines.flow.Flow

/**
 * The service builder in DataProviderImpl implements this from the annotated methods.
 */
interface MessageService {
    @wb.b_2
    fun isMessageValid(messageQuery: WebSocketMessageQuery): Boolean

    @wb.a_2
    fun incomingMessages(): Flow<WebSocketMessageQuery>

    @wb.a_2
    fun observeState(): Flow<ib.l_2.a_2>
}
