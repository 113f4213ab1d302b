@file:JvmName("ViewStateOfList")

package app.norvator.tv.norvator.model.tvapi

/**
 * Empty for an empty list, otherwise Populated with the list.
 */
val <T> List<T>.asViewState: ViewState<List<T>>
    get() = getAsViewState()
