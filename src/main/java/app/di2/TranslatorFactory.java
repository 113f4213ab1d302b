package app.di2;

import app.config.FeatureConfig;

import app.di3.TranslationService;

import app.prefs2.UserPreferences;

import app.translations.TranslationsStore;

import javax.inject.Provider;

import org.kefirsf.bb.TextProcessor;

import dagger.internal.Preconditions;

/**
 * This class is responsible for creating a TranslationService object.
 */
public final class TranslatorFactory implements Provider<TranslationService> {
    private final TranslationsModule module;
    private final Provider<UserPreferences> sharedPrefsProvider;
    /**
     * The text processor and the translations store come from providers. Those providers decide
     * whether each TranslationService built gets a new instance or a shared one.
     */
    private final Provider<TextProcessor> textProcessorProvider;
    private final Provider<FeatureConfig> flavorConstantsKtProvider;
    private final Provider<TranslationsStore> translationsProvider;

    /**
     * This constructor is for creating a TranslatorFactory object.
     * It takes in a TranslationsModule, a provider for UserPreferences, a provider for the text processor,
     * a provider for FeatureConfig, and a provider for TranslationsStore.
     * This is used to create a TranslationService object.
     */
    public TranslatorFactory(
            TranslationsModule module,
            Provider<UserPreferences> sharedPrefsProvider,
            Provider<TextProcessor> textProcessorProvider,
            Provider<FeatureConfig> flavorConstantsKtProvider,
            Provider<TranslationsStore> translationsProvider) {
        // Nothing is checked here. A null provider fails only when get() calls it.
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.textProcessorProvider = textProcessorProvider;
        this.flavorConstantsKtProvider = flavorConstantsKtProvider;
        this.translationsProvider = translationsProvider;
    }

    /**
     * This function is used to create a TranslatorFactory instance.
     * It takes in a TranslationsModule, a provider for UserPreferences, a provider for the text processor,
     * a provider for FeatureConfig, and a provider for TranslationsStore.
     *
     * @param module The TranslationsModule used to create the TranslatorFactory.
     * @param sharedPrefsProvider The provider for UserPreferences used to get the user's preferences.
     * @param textProcessorProvider The provider for the text processor used to process the text.
     * @param flavorConstantsKtProvider The provider for FeatureConfig used to get the feature flags.
     * @param translationsProvider The provider for TranslationsStore used to get the translations.
     *
     * @return A new TranslatorFactory instance.
     */
    public static TranslatorFactory create(
            TranslationsModule module,
            Provider<UserPreferences> sharedPrefsProvider,
            Provider<TextProcessor> textProcessorProvider,
            Provider<FeatureConfig> flavorConstantsKtProvider,
            Provider<TranslationsStore> translationsProvider) {
        return new TranslatorFactory(
                module,
                sharedPrefsProvider,
                textProcessorProvider,
                flavorConstantsKtProvider,
                translationsProvider);
    }

    /**
     * This function is used to create a Translator instance.
     * It takes in a TranslationsModule, a UserPreferences, a text processor,
     * a FeatureConfig, and a TranslationsStore.
     *
     * @param module The TranslationsModule used to create the Translator.
     * @param sharedPrefs The UserPreferences used to get the user's preferences.
     * @param textProcessor The text processor used to process the text.
     * @param flavorConstants The FeatureConfig used to get the feature flags.
     * @param translations The TranslationsStore used to get the translations.
     *
     * @return A new Translator instance.
     */
    public static TranslationService provideTranslator(
            TranslationsModule module,
            UserPreferences sharedPrefs,
            TextProcessor textProcessor,
            FeatureConfig flavorConstants,
            TranslationsStore translations) {
        // Arguments reach the module in the order preferences, text processor, feature config,
        // translations. The result is whatever createTranslator returns, with no caching here.
        return Preconditions.checkNotNullFromProvides(
                module.createTranslationService(
                        sharedPrefs,
                        textProcessor,
                flavorConstants,
                        translations));
    }

    /**
     * This function is used to get a Translator instance.
     *
     * @return A Translator instance.
     */
    @Override
    public TranslationService get() {
        // All four providers are asked on every call, left to right. When one throws, the later
        // ones are skipped and no TranslationService is built.
        return provideTranslator(
                module,
                sharedPrefsProvider.get(),
                textProcessorProvider.get(),
                flavorConstantsKtProvider.get(),
                translationsProvider.get());
    }
}
