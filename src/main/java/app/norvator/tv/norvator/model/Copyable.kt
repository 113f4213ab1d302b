/*
 * Contract for types that copy themselves or take values from another instance.
 */
package app.norvator.tv.norvator.model

interface Copyable<T> {
    fun copy(): T

    fun copyValues(original: T)
}
