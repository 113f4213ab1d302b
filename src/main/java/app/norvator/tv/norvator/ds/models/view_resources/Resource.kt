/*
 * Pairs a ViewState with optional data of any type, defaulting to null.
 */
package app.norvator.tv.norvator.ds.models.view_resources

data class Resource<T>(val state: ViewState, val data: T? = null)
