/*
 * Declares a single send call taking a CompletionListener; LogDispatcher implements it.
 */
package logging

import listeners.CompletionListener

interface LogSink {

    fun send(completionListener: CompletionListener)
}
