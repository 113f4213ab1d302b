/*
 * Holds a value whose expiry time is now plus the given seconds, passed to Expirable. When a scope
 * is given, it also launches a coroutine that calls expireNow(true) on each emission of
 * delayedZero for those seconds.
 */
package app.ui

import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.tvapi.now
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import util.delayedZero

class ExpiringValue<Value>(
        value: Value? = null,
        seconds: Int = 0,
        onExpireCallback: () -> Unit = {},
        scope: CoroutineScope? = null) : Expirable<Value>(value, now + TimeUnit.SECONDS.toMillis(seconds.toLong()), onExpireCallback) {

    init {
        // Without a scope, no coroutine is launched and expiry relies only on the time handed to
        // Expirable.
        if (scope != null) scope.launch {
            delayedZero(seconds.toLong(), TimeUnit.SECONDS).collect {
                expireNow(true)
            }
        }
    }
}
