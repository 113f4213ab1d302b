/*
 * Builds the translation components. The store is a TranslationsRepositoryImpl bound to the
 * application and a scope, and the text processor comes from the kefirsf BB-code library.
 * TranslationManager combines the store, preferences, feature config and processor. The
 * StringFlowDelegate is not built here but taken from the store's getNewTranslationsEvent, so a
 * store has to exist first.
 */
package app.di2

import android.app.Application
import app.config.FeatureConfig
import app.di3.TranslationManager
import app.di3.TranslationService
import app.prefs2.UserPreferences
import app.translations.StringFlowDelegate
import app.translations.TranslationsRepositoryImpl
import app.translations.TranslationsStore
import org.kefirsf.bb.BBProcessorFactory
import org.kefirsf.bb.TextProcessor
import kotlinx.coroutines.CoroutineScope

class TranslationsModule {
    fun createTranslationService(
        sharedPrefs: UserPreferences,
        textProcessor: TextProcessor,
        flavorConstantsKt: FeatureConfig,
        translations: TranslationsStore
    ): TranslationService {
        // The arguments follow the constructor's order, not this method's parameter order.
        return TranslationManager(
            translations,
            sharedPrefs,
            flavorConstantsKt,
            textProcessor
        )
    }

    fun createStringFlowDelegate(translationsRepository: TranslationsStore): StringFlowDelegate {
        return translationsRepository.getNewTranslationsEvent()
    }

    fun createTranslationsStore(
        application: Application, scope: CoroutineScope
    ): TranslationsStore {
        return TranslationsRepositoryImpl(application, scope)
    }

    fun createBbCodeProcessor(): TextProcessor {
        // Each call creates a new processor from the shared factory instance.
        val kefirBbCodeProcessor =
            BBProcessorFactory.getInstance().create()
        return kefirBbCodeProcessor
    }
}
