package util

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Emits 0 once, after the given delay. */
fun delayedZero(delay: Long, unit: TimeUnit): Flow<Long> = flow {
    delay(unit.toMillis(delay))
    emit(0L)
}
