/*
 * Keeps a LanguagesModel for the UI in step with stored preferences and applies language changes.
 * The constructor starts a coroutine in the given scope that combines three preference
 * subscriptions and rebuilds the model whenever any of them emits. getModel exposes that model as
 * a read-only Flow. setLanguage saves a new code, pushes its Locale into the shared app-locale
 * flow, and can also post the choice through the settings repository.
 */
package app.language

import app.norvator.tv.norvator.model.extensions.insertLanguage
import app.norvator.tv.norvator.model.tvapi.lang.LanguageItem
import app.norvator.tv.norvator.model.tvapi.lang.LanguagesModel
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import app.prefs2.UserPreferences
import s0.SettingsRepository
import java.util.Locale

class LanguageSettings(
    private val sharedPrefs: UserPreferences,
    private val settingsManager: SettingsRepository,
    private val coroutineScope: CoroutineScope,
    private val mutableAppLocale: MutableStateFlow<Locale>
) {

    /**
     * Holds a default LanguagesModel until the combined preferences first emit.
     */
    private val model = MutableStateFlow(LanguagesModel())

    init {
        observeSettings()
    }

    private fun observeSettings() {
        coroutineScope.launch {
            // combine waits until each of the three flows has emitted once, then reruns with the
            // latest value of each whenever any one changes.
            combine(
                sharedPrefs.subscribe { sharedPrefs.getLanguageCode() },
                sharedPrefs.subscribe { sharedPrefs.allLanguages },
                sharedPrefs.subscribe { sharedPrefs.countryFlagsBaseUrl }
            ) { languageCode, allLanguages, countryFlagsBaseUrl ->
                createLanguagesModel(languageCode, allLanguages, countryFlagsBaseUrl)
            }.collect {
                model.value = it
            }
        }
    }

    private fun createLanguagesModel(
        languageCode: String,
        allLanguages: List<String>,
        countryFlagsBaseUrl: String?
    ): LanguagesModel {
        val languageNames = LanguageCodes.getLanguageNames()
        // Each tag gets its native name when known, else the raw tag; for example "de_DE" becomes
        // "Deutsch" and is marked selected when it equals the current code.
        val languageItems = allLanguages.map {
            LanguageItem(
                it,
                languageNames[it] ?: it,
                it == languageCode,
                countryFlagsBaseUrl?.insertLanguage(it)
            )
        }
        return LanguagesModel(
            languageNames[languageCode]
                ?: languageCode,
            countryFlagsBaseUrl?.insertLanguage(languageCode),
            languageItems
        )
    }

    fun getModel(): Flow<LanguagesModel> {
        return model
    }

    suspend fun setLanguage(langCode: String, postSettings: Boolean = false): Boolean =
        withContext(Dispatchers.Default + NonCancellable) {
            val locale = langCode.asLocale()

            // Returns false without writing when both the stored code and the current locale's
            // language already match, so callers can tell that nothing changed.
            if (sharedPrefs.getLanguageCode() == langCode &&
                mutableAppLocale.value.language == locale.language
            ) {
                return@withContext false
            }

            sharedPrefs.saveLanguageCode(langCode)
            mutableAppLocale.emit(locale)

            if (postSettings) {
                postLanguageSetting(langCode)
            }
            return@withContext true
        }

    private suspend fun postLanguageSetting(langCode: String) {
        val settings = JsonObject().apply {
            addProperty("language", langCode)
        }
        settingsManager.postSettings(settings)
    }
}
