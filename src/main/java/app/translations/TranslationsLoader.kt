/*
 * Fetches a language's translations from the URL saved in user preferences, then saves any result
 * to the store before returning it. Callers can use isUpToDate to skip a fetch when the store
 * already holds that language and the saved URL still matches the one they used before.
 */
package app.translations

import android.net.Uri
import app.norvator.tv.norvator.model.extensions.insertLanguage
import app.norvator.tv.norvator.model.tvapi.getData
import app.tvapi.TranslationApi
import app.prefs2.UserPreferences
import com.google.gson.JsonObject

/**
 * Handles translation transactions
 */
class TranslationsLoader(
    private val translationsRepository: TranslationsStore,
    private val translationsTransaction: TranslationApi,
    private val sharedPrefs: UserPreferences
) {

    private companion object {
        private const val STAGE = "stage"
        private const val UAT = "uat"
    }

    /**
     * Adds stage=uat as a query parameter and keeps any parameters the URL already has.
     */
    private fun withStageParam(urlWithLang: String): String {
        return Uri.parse(urlWithLang).buildUpon()
            .appendQueryParameter(STAGE, UAT)
            .build()
            .toString()
    }

    suspend fun loadTranslations(langCode: String): JsonObject? {
        (sharedPrefs.getTranslationsUrl())?.let { translationsUrl ->
            translationsUrl.insertLanguage(langCode)?.let { urlWithLang ->
                val url = if (sharedPrefs.isUat()) withStageParam(urlWithLang) else urlWithLang
                // A null result from getData is returned as is, and the store is left unchanged.
                return translationsTransaction.fetchTranslation(url).getData()?.also {
                    translationsRepository.saveTranslations(langCode, it)
                }
            }
        }
        // Reached when no URL is saved or insertLanguage returns null.
        return null
    }

    fun isUpToDate(langCode: String, oldUrl: String?) =
        translationsRepository.hasTranslationsFor(langCode) && sharedPrefs.getTranslationsUrl() == oldUrl

}
