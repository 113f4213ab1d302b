/*
 * Makes a CompletionHandler's three callbacks asynchronous: each call is queued on the given
 * Handler and runs later on that Handler's thread with its captured arguments.
 * CallbackFactory.create returns this wrapper.
 */
package responses

import handlers.CompletionHandler
import android.os.Handler
import model.ApiResponse

// Forwards each callback to the wrapped CompletionHandler by posting it to the given Handler.
open class MainThreadCallback(open val handler: Handler, open val completionHandler: CompletionHandler) : CompletionHandler {

    override fun onFailure(id: String, cause: Exception) {
        // post returns at once, so the caller never waits for the wrapped handler to finish.
        handler.post {
            completionHandler.onFailure(id, cause)
        }
    }

    override fun onSuccess(id: String, responseModel: ApiResponse) {
        handler.post {
            completionHandler.onSuccess(id, responseModel)
        }
    }

    override fun onResponse(id: String, responseModel: ApiResponse) {
        handler.post {
            completionHandler.onResponse(id, responseModel)
        }
    }
}
