/*
 * A sealed Some/None wrapper for a value that may be null; `of` maps null to None.
 */
package app.ui

sealed class Optional<out T> {
  inline fun getOrNull(): T? = (this as? Some)?.element

  companion object {
    fun <B> of(value: B?) = if (value == null) {
      None
    } else {
      Some(value)
    }
  }

  class Some<out T>(val element: T) : Optional<T>()
  object None : Optional<Nothing>()
}
