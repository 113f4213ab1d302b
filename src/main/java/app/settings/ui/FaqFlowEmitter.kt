/*
 * Emits the single string "faq" to the given flow collector, then returns.
 */
package app.settings.ui

import kotlinx.coroutines.flow.FlowCollector

class FaqFlowEmitter : suspend (FlowCollector<String>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<String>) { collector.emit("faq") }
}
