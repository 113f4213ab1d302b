/*
 * Sets a mutable property only for non-null values; a null value keeps the current value.
 */
package app.util3

import kotlin.reflect.KMutableProperty0

fun <T> KMutableProperty0<T>.setIfNotNull(value: T?) {
    value?.let { this.set(it) }
}
