package app.countdown

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits Unit for the first tick after isFirstEmission was set and for each tick that reaches zero
fun Countdown.asTickFlow() = object : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        val self = this@asTickFlow
        object : Flow<Long> {
            override suspend fun collect(collector: FlowCollector<Long>) {
                self.collect { tick ->
                    when {
                        // The first tick passes and clears the flag. After that, only ticks that
                        // reach zero get through.
                        self.isFirstEmission -> self.isFirstEmission = false
                        tick == 0L -> Unit
                        else -> return@collect
                    }
                    collector.emit(tick)
                }
            }
        }.collect { collector.emit(Unit) }
    }
}
