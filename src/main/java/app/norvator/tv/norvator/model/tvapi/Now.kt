@file:JvmName("Now")

package app.norvator.tv.norvator.model.tvapi

/** The current time in millis. */
val now: Long
    get() = getNow()
