/*
 * Declares one contract: implementers accept a CompletionListener, which may be null.
 */
package app.engage.config

import app.completion.CompletionListener

interface EngageCompletionHandler {

    fun setCompletionListener(completionListener: CompletionListener?)
}
