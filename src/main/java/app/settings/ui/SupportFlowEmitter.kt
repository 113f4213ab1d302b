/*
 * Emits the single string "support" to the given flow collector, then returns.
 */
package app.settings.ui

import kotlinx.coroutines.flow.FlowCollector

class SupportFlowEmitter : suspend (FlowCollector<String>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<String>) { collector.emit("support") }
}
