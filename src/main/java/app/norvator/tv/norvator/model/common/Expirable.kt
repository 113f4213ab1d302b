package app.norvator.tv.norvator.model.common

import app.norvator.tv.norvator.model.tvapi.getNow

/**
 * A value that stops being returned by [value] once [expireAt] (epoch millis) has passed or
 * [expireNow] was called. The default expireAt of 0 makes a value created without a deadline
 * already expired; [expiredValue] still returns it.
 */
open class Expirable<T>(
    private val storedValue: T? = null,
    val expireAt: Long = 0L,
    private val onExpireCallback: () -> Unit = {}
) {
    private var expired = false

    val hasExpired: Boolean get() = expired || getNow() >= expireAt

    val value: T? get() = if (hasExpired) null else storedValue

    val expiredValue: T? get() = storedValue

    /** A copy holding the transformed value and the same deadline; an expired value stays expired. */
    fun mutate(transform: (T) -> T): Expirable<T> =
        Expirable(value?.let(transform), if (value == null) 0L else expireAt, onExpireCallback)

    /** Marks the value expired; the callback runs only when [notify] is true. */
    fun expireNow(notify: Boolean = false) {
        expired = true
        if (notify) onExpireCallback()
    }
}

/** Wraps [value] so that it expires [seconds] seconds from now. */
fun <T> expireIn(value: T, seconds: Int, onExpireCallback: () -> Unit = {}): Expirable<T> =
    Expirable(value, getNow() + seconds * 1000L, onExpireCallback)

fun <T> T.expireIn(seconds: Int): Expirable<T> = expireIn(this, seconds)

fun <T> T.expireAt(time: Long): Expirable<T> = Expirable(this, time)
