/*
 * Pairs a list of string pairs with the selected row's string.
 */
package app.details

class RowSelectionModel(val rows: List<Pair<String, String>>, val selectedRow: String)
