package app.norvator.tv.norvator.model.tvapi

/**
 * What a screen shows for data of type T.
 */
sealed class ViewState<T> {
    class Loading<T> : ViewState<T>()
    class Empty<T> : ViewState<T>()
    class NoResults<T> : ViewState<T>()
    data class Populated<T>(val data: T) : ViewState<T>()
    data class ThrowableError<T>(val throwable: Throwable) : ViewState<T>()
    data class NorvatorError<T>(val norvatorError: app.norvator.tv.norvator.model.tvapi.NorvatorError) : ViewState<T>()
}
