/*
 * Emits the single string "tnc" to the given flow collector, then returns.
 */
package app.settings.ui

import kotlinx.coroutines.flow.FlowCollector

class TncFlowEmitter : suspend (FlowCollector<String>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<String>) { collector.emit("tnc") }
}
