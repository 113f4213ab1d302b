/*
 * Emits the single string "about" to the given flow collector, then returns.
 */
package app.settings.ui

import kotlinx.coroutines.flow.FlowCollector

class AboutFlowEmitter : suspend (FlowCollector<String>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<String>) { collector.emit("about") }
}
