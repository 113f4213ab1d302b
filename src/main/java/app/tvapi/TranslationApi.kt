/*
 * Declares fetching a translation JSON object from a URL, as a Result.
 */
package app.tvapi

import app.norvator.tv.norvator.model.tvapi.Result
import com.google.gson.JsonObject

interface TranslationApi {
    suspend fun fetchTranslation(url: String): Result<JsonObject>
}
