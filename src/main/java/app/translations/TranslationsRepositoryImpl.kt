/*
 * Keeps one language's translations in a private SharedPreferences file, mirrored in memory by a
 * map and the last saved language code. saveTranslations replaces every stored entry, refreshes
 * that cache and emits the language code on a shared flow for collectors.
 */
package app.translations

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class TranslationsRepositoryImpl(
    val context: Context,
    private val scope: CoroutineScope
) : TranslationsStore {

    private companion object {
        private const val kSharedPref = "kSPTranslations"
    }

    /**
     * Replay of one with DROP_OLDEST means emit never suspends, and late collectors still get the
     * latest saved language.
     */
    private val _newTranslationsEvent = MutableSharedFlow<String>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val newTranslationsEvent = StringFlowDelegate(_newTranslationsEvent)

    // Cache the status of saved translations in memory
    private var savedTranslationsLang: String? = null
    private var cachedTranslations: Map<String, String>? = null

    val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(kSharedPref, android.content.Context.MODE_PRIVATE)
    }

    /**
     * The language is held only in memory, so after a restart this returns false until
     * saveTranslations runs again.
     */
    override fun hasTranslationsFor(langCode: String): Boolean {
        return langCode == savedTranslationsLang
    }

    @Suppress("UNCHECKED_CAST")
    override fun getTranslations(): Map<String, String> {
        return cachedTranslations
            ?: (sharedPreferences.all as? Map<String, String> ?: emptyMap()).also { cachedTranslations = it }
    }

    override fun saveTranslations(langCode: String, translations: JsonObject) {
        savedTranslationsLang = langCode

        val editor = sharedPreferences.edit()
        // Clearing first keeps keys from the previous language from surviving.
        editor.clear()
        val newCached = HashMap<String, String>(translations.size())
        for (translation in translations.entrySet()) {
            val newValue: String = translation.value.asString
            newCached[translation.key] = newValue
            editor.putString(translation.key, newValue)
        }
        editor.apply()
        cachedTranslations = newCached
        scope.launch { _newTranslationsEvent.emit(langCode) }
    }

    override fun getNewTranslationsEvent() = newTranslationsEvent

}
