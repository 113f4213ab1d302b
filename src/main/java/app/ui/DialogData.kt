/*
 * A dialog description plus two required and two optional labelled options, each carrying a value.
 */
package app.ui

data class DialogData<T>(
  val description: String?,
  val firstOption: Pair<String, T>,
  val secondOption: Pair<String, T>,
  val thirdOption: Pair<String, T>? = null,
  val fourthOption: Pair<String, T>? = null
)
