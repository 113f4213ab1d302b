/*
 * Stores one language's translations as a string map and signals each save with its language code.
 */
package app.translations

import com.google.gson.JsonObject

interface TranslationsStore {
    fun hasTranslationsFor(langCode: String): Boolean
    fun getTranslations(): Map<String, String>
    fun saveTranslations(langCode: String, translations: JsonObject)
    fun getNewTranslationsEvent(): StringFlowDelegate
}
