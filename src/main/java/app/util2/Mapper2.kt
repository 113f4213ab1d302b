/*
 * Declares a single-method contract for converting a T into a U.
 */
package app.util2

interface Mapper2<T, U> {
  fun map(obj: T): U
}
