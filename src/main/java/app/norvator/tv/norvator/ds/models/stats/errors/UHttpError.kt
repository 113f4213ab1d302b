package app.norvator.tv.norvator.ds.models.stats.errors

import com.google.gson.Gson
import retrofit2.HttpException

object UHttpError {

    /**
     * Reads the error body of the failed call (which can be read only once). A missing or
     * unreadable body gives the HTTP status message and no label.
     */
    @JvmStatic
    fun getHttpError(error: HttpException): ErrorParser {
        val parsed = try {
            error.response()?.errorBody()?.string()?.let { Gson().fromJson(it, ErrorParser::class.java) }
        } catch (e: Exception) {
            null
        }
        return parsed ?: ErrorParser(message = error.message())
    }
}
