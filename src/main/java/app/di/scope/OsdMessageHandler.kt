/*
 * Listens to a notification socket, shows on-screen prompts or error snackbars in whichever
 * activity is set, and answers prompt queries over the same socket. The subscription starts at
 * construction, so until setCurrentActivity supplies an activity, every prompt query is refused at
 * once and error messages are dropped. Each reply is the incoming query copied with the outcome
 * and a timestamp.
 */
package app.di.scope

import android.app.Activity
import app.messagequeue.NotificationSocket
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.getNowInTvApiDateFormat
import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery
import app.norvator.tv.norvator.model.tvapi.message_queue.response.ErrorResponse
import app.norvator.tv.norvator.model.tvapi.message_queue.response.MessageMapper
import app.norvator.tv.norvator.model.tvapi.message_queue.response.OsdResponse
import app.ui.DataAccessImpl
import com.appsflyer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class OsdMessageHandler(
    private val application: ExApplication,
    private val messageQueue: NotificationSocket,
    private val scope: CoroutineScope,
) {
    private var currentActivity: Activity? = null

    init {
        messageQueue.observeMessages()
            .onEach { message ->
                val response = MessageMapper.map(message)

                // Messages that map to any other response type are ignored.
                if (response is OsdResponse) showOsd(message, response)
                else if (response is ErrorResponse) showErrorSnackbar(response)
            }
            .catch { it.printStackTrace() }
            .launchIn(scope)
    }

    private fun showErrorSnackbar(errorResponse: ErrorResponse) {
        errorResponse.message?.let {
            // Nothing is shown without both a message and an activity; the activity's content view
            // must exist or the non-null assertion throws.
            currentActivity?.also { activity ->
                DataAccessImpl.showSnackbar(
                    view = activity.findViewById(android.R.id.content)!!,
                    message = it
                )
            }
        }
    }

    private fun showOsd(rawMessage: WebSocketMessageQuery, osdResponse: OsdResponse) {
        currentActivity?.let { activity ->
            scope.launch {
                // Any exception inside this block, not only a timeout, is reported to the sender
                // as a timeout.
                runCatching {
                    val choice = DataAccessImpl.showOsdPrompt(osdResponse, activity)
                    replyToQuery(rawMessage, true, choice)
                }.onFailure {
                    replyToQuery(rawMessage, false, failReason = "Timeout")
                }

            }
        } ?: replyToQuery(rawMessage, false, failReason = "UX is currently busy or unavailable")
    }


    private fun replyToQuery(
        rawMessage: WebSocketMessageQuery,
        success: Boolean,
        choice: String? = null,
        failReason: String? = null,
    ) {
        val nowInTvApiDateFormat = getNowInTvApiDateFormat()
        // Keeps every other field of the incoming query, replacing only success, choice,
        // failReason and the response time.
        val msg = rawMessage.copy(
            data = rawMessage.data.copy(
                success = success,
                choice = choice,
                failReason = failReason
            ),
            response = nowInTvApiDateFormat
        )
        messageQueue.sendMessage(msg)
    }

    fun setCurrentActivity(activity: Activity?) {
        currentActivity = activity
    }

    companion object {
        private const val TAG = "MSQ"
    }
}
