package errors

import app.norvator.tv.norvator.model.tvapi.ErrorResult

/**
 * Wraps a failure that happened outside a Retrofit call (a raw OkHttp request, a parse error) in
 * an [ErrorResult].
 */
object ErrorResultMapper {
    fun mapToErrorResult(throwable: Throwable): ErrorResult<Any?> = ErrorResult(throwable)
}
