/*
 * Wraps any receiver in an ExpiringValue that expires after the given seconds in scope.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope

fun <T> T.createExpiringValue(seconds: Int, scope: CoroutineScope, onExpireCallback: () -> Unit) = ExpiringValue(this, seconds, onExpireCallback, scope)
