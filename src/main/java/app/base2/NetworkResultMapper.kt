/*
 * Turns suspend API calls into Result values instead of thrown exceptions. safeApiCall runs the
 * call on a dispatcher (IO by default), wraps its value in SuccessResult and maps anything thrown
 * through toErrorResult. Timeouts, unknown hosts and JSON parse errors are wrapped in app
 * exception types. HTTP errors with a body are parsed into a NorvatorErrorResult when possible.
 */
package app.base2

import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.HttpCallFailureException
import app.norvator.tv.norvator.model.tvapi.JsonParsingException
import app.norvator.tv.norvator.model.tvapi.NoNetworkException
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ServerUnreachableException
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.mapper.ErrorMapper
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.HttpException

object NetworkResultMapper {

    suspend fun <T> safeApiCall(
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        apiCall: suspend () -> T
    ): Result<T> = withContext(dispatcher) {
        try {
            apiCall.invoke().toSuccessResult()
        } catch (throwable: Throwable) {
            throwable.toErrorResult<T>()
        }
    }

    /**
     * Keeps the HttpException as the cause and puts the response and message, separated by a
     * newline, into the text.
     */
    fun HttpException.describeHttpError(): Exception {
        return Exception("${this.response()}\n${this.message()}", this)
    }

    fun <T> T.toSuccessResult(): Result<T> = SuccessResult(this)

    fun <T> Throwable.toErrorResult(): Result<T> = run {
        when (this) {
            is SocketTimeoutException -> ErrorResult(NoNetworkException(this))
            is UnknownHostException -> ErrorResult(ServerUnreachableException(this))
            is HttpException -> mapHttpError<T>(this, this.response()?.errorBody())
            is JsonParseException -> ErrorResult(JsonParsingException(this))
            else -> ErrorResult(this)
        }
    }

    private fun <T> mapHttpError(
        throwable: Throwable,
        errorBody: ResponseBody?
    ): Result<T> {
        // string() reads the error body once. Gson returns null for an empty body, which falls
        // back to HttpCallFailureException. Malformed JSON yields an ErrorResult with the syntax
        // error in place of the HTTP exception.
        return if (errorBody != null) {
            try {
                val errorResponse: GenericErrorResponse? =
                    Gson().fromJson(errorBody.string(), GenericErrorResponse::class.java)

                errorResponse?.let { NorvatorErrorResult(ErrorMapper.map(it)) }
                    ?: ErrorResult(HttpCallFailureException(throwable))

            } catch (e: JsonSyntaxException) {
                ErrorResult(e)
            }
        } else {
            ErrorResult(HttpCallFailureException(throwable))
        }
    }

    /** The call form of [toErrorResult] and [toSuccessResult] that the auth and pairing APIs use. */
    @JvmName("errorResultOf")
    fun <T> toErrorResult(throwable: Throwable): Result<T> = throwable.toErrorResult()

    /**
     * JvmName is needed because this and the extension both compile to toSuccessResult(Object) on
     * the JVM and would clash.
     */
    @JvmName("successResultOf")
    fun <T> toSuccessResult(value: T): Result<T> = value.toSuccessResult()

    /**
     * error and success do the same conversions under names that need no JvmName.
     */
    fun <T> error(throwable: Throwable): Result<T> = throwable.toErrorResult()

    fun <T> success(value: T): Result<T> = value.toSuccessResult()
}
