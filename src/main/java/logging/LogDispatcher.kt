package logging

import listeners.CompletionListener
import registry.LoggerRegistry

// Sends through the logging sender or the default one, depending on loggingInstance.
class LogDispatcher(private val loggingInstance: Boolean = false) : LogSink {
    override fun send(completionListener: CompletionListener) {
        // The registry is read on each send, so no sender is cached here.
        if (loggingInstance) {
            LoggerRegistry.getInstance().loggingSender()
        } else {
            LoggerRegistry.getInstance().defaultSender()
        }.send(completionListener)
    }
}
