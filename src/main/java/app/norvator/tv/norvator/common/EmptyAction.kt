/*
 * No-op function object for places that require a callback.
 */
package app.norvator.tv.norvator.common

object EmptyAction : (() -> Unit) {
    override fun invoke() {
    }
}
