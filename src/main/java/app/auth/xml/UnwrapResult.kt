package app.auth.xml

import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.ViewState
import kotlinx.coroutines.flow.MutableStateFlow

/** The data of a success; an error is put into the view state instead and gives null. */
fun <T> unwrapResult(result: Result<T>, state: MutableStateFlow<ViewState<T>>): T? = when (result) {
    is SuccessResult -> result.data
    is ErrorResult -> {
        state.value = ViewState.ThrowableError(result.throwable)
        null
    }
    is NorvatorErrorResult -> {
        state.value = ViewState.NorvatorError(result.error)
        null
    }
}
