/*
 * Builds a flow that suspends until expireAt and then emits one Unit; a past expireAt gives zero
 * delay, so it emits at once.
 */
package app.ui

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.tvapi.getNow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlin.math.max

fun <T> Expirable<T>.emitWhenExpired() = flow {
    delay(max(0L, (expireAt - getNow())))
    emit(Unit)
}
