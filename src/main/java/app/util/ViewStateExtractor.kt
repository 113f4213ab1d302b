package app.util

import app.norvator.tv.norvator.model.tvapi.ViewState

object ViewStateExtractor {
    /** The data of a populated state; null for every other state. */
    fun <T> extractData(viewState: ViewState<T>): T? = (viewState as? ViewState.Populated<T>)?.data
}
