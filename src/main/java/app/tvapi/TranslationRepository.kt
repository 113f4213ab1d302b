/*
 * Implements TranslationApi by passing the URL unchanged to tvApiRestTranslation.getJson inside
 * safeApiCall, which wraps the returned JsonObject in a Result.
 */
package app.tvapi

import app.base2.NetworkResultMapper.safeApiCall
import app.di.prefs.TranslationApiSource
import app.norvator.tv.norvator.model.tvapi.Result
import com.google.gson.JsonObject

class TranslationRepository(
    private val translationRequest: TranslationApiSource
) : TranslationApi {

    override suspend fun fetchTranslation(url: String): Result<JsonObject> = safeApiCall {
        translationRequest.tvApiRestTranslation.getJson(url)
    }
}
