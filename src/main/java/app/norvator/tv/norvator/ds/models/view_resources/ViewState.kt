/*
 * Lists the three view states a Resource carries alongside its data.
 */
package app.norvator.tv.norvator.ds.models.view_resources

enum class ViewState { LOADING, POPULATED, EMPTY }
