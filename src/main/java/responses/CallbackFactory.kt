package responses

import handlers.CompletionHandler
import android.os.Handler

open class CallbackFactory {
    // Wraps the completion handler in a MainThreadCallback that posts through the given Handler.
    open fun create(handler: Handler, completionHandler: CompletionHandler): CompletionHandler {
        // Builds a new wrapper on each call. The class is open, so the wrapping can be replaced.
        return MainThreadCallback(handler, completionHandler)
    }
}
