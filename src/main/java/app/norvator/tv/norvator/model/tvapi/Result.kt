package app.norvator.tv.norvator.model.tvapi

/**
 * Outcome of a TV API call: the data, a thrown failure, or an error that the backend described.
 */
sealed class Result<T>

data class SuccessResult<T>(val data: T) : Result<T>()

data class ErrorResult<T>(val throwable: Throwable) : Result<T>()

data class NorvatorErrorResult<T>(val error: NorvatorError) : Result<T>()

/**
 * The data of a SuccessResult, null for any error.
 */
val <T> Result<T>.data: T?
    get() = (this as? SuccessResult<T>)?.data
