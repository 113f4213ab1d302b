/*
 * An extension shortcut that wraps any receiver, null included, through Optional.of.
 */
package app.ui

fun <T> T.optional(): Optional<T> {
  return Optional.of(this)
}
