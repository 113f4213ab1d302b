package app.norvator.tv.norvator.model.tvapi

import androidx.lifecycle.MutableLiveData

/**
 * Returns the data of a SuccessResult. An error is posted to liveData as a ThrowableError or a
 * NorvatorError, and null is returned; a null result also returns null and posts nothing.
 */
fun <T, V> Result<T>?.handleViewState(liveData: MutableLiveData<ViewState<V>>?): T? = when (this) {
    is SuccessResult -> data
    is ErrorResult -> {
        liveData?.postValue(ViewState.ThrowableError(throwable))
        null
    }
    is NorvatorErrorResult -> {
        liveData?.postValue(ViewState.NorvatorError(error))
        null
    }
    null -> null
}

/**
 * The same as [Result.handleViewState], with the result as the first argument.
 */
@JvmName("handleViewStateOf")
fun <T, V> handleViewState(result: Result<T>?, liveData: MutableLiveData<ViewState<V>>?): T? =
    result.handleViewState(liveData)

/**
 * Empty for an empty list, otherwise Populated with the list.
 */
fun <T> List<T>.getAsViewState(): ViewState<List<T>> =
    if (isEmpty()) ViewState.Empty() else ViewState.Populated(this)
