package app.norvator.tv.norvator.model.tvapi.message_queue.response

import app.norvator.tv.norvator.model.tvapi.mapper.Mapper
import app.norvator.tv.norvator.model.tvapi.message_queue.query.DataName
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageType
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.message_queue.query.Params
import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery

/** An incoming message of the message queue, by kind. */
sealed class MessageResponse

/** Something of notifySource changed on the server, for the given assets. */
data class NotifyResponse(
    val notifySource: NotifySource?,
    val assets: List<Params.Asset>?
) : MessageResponse()

/** A question to show on screen; the chosen value is sent back. timeout is in seconds. */
data class OsdResponse(
    val label: String?,
    val timeout: Int,
    val choices: List<Params.Choice>
) : MessageResponse()

data class ErrorResponse(
    val message: String?
) : MessageResponse()

/** A message of a kind the app does not handle. */
object OtherResponse : MessageResponse()

/**
 * notify messages give a NotifyResponse, osd queries an OsdResponse and error messages an
 * ErrorResponse; anything else is OtherResponse.
 */
object MessageMapper : Mapper<WebSocketMessageQuery, MessageResponse> {
    override fun map(source: WebSocketMessageQuery): MessageResponse {
        val params = source.data.params
        return when {
            source.type == MessageType.NOTIFY -> NotifyResponse(params?.source, params?.assets)
            source.type == MessageType.QUERY && source.data.name == DataName.OSD ->
                OsdResponse(params?.label, params?.timeout ?: 0, params?.choices.orEmpty())
            source.type == MessageType.ERROR -> ErrorResponse(source.data.message)
            else -> OtherResponse
        }
    }
}
