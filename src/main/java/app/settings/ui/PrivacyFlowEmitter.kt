/*
 * Emits the single string "privacy" to the given flow collector, then returns.
 */
package app.settings.ui

import kotlinx.coroutines.flow.FlowCollector

class PrivacyFlowEmitter : suspend (FlowCollector<String>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<String>) { collector.emit("privacy") }
}
