package app.di2;

import app.translations.StringFlowDelegate;

import app.translations.TranslationsStore;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * This class creates a StringFlowDelegate object, which is used to provide translations.
 */
public final class TranslationsProviderFactory implements Provider<StringFlowDelegate> {
    private final TranslationsModule module;
    /**
     * The store is held as a provider, so each get() asks for it again. Whether all
     * StringFlowDelegate instances share one store depends on that provider.
     */
    private final Provider<TranslationsStore> translationsRepositoryProvider;

    /**
     * Creates the factory for the given module and translations store provider.
     * @param module The TranslationsModule instance.
     * @param translationsRepositoryProvider The TranslationsStore provider.
     */
    public TranslationsProviderFactory(
            TranslationsModule module,
            Provider<TranslationsStore> translationsRepositoryProvider) {
        this.module = module;
        this.translationsRepositoryProvider = translationsRepositoryProvider;
    }

    /**
     * This function creates a new TranslationsProviderFactory object.
     * @param module The TranslationsModule instance.
     * @param translationsRepositoryProvider The TranslationsStore provider.
     * @return A new TranslationsProviderFactory object.
     */
    public static TranslationsProviderFactory create(
            TranslationsModule module,
            Provider<TranslationsStore> translationsRepositoryProvider) {
        return new TranslationsProviderFactory(
                module,
                translationsRepositoryProvider);
    }

    /**
     * This function creates a new StringFlowDelegate object.
     * @param module The TranslationsModule instance.
     * @param translationsRepository The TranslationsStore instance.
     * @return A new StringFlowDelegate object.
     */
    public static StringFlowDelegate provideTranslationsProvider(
            TranslationsModule module,
            TranslationsStore translationsRepository) {
        return Preconditions.checkNotNullFromProvides(
                module.createStringFlowDelegate(
                        translationsRepository));
    }

    @Override
    public StringFlowDelegate get() {
        // The store is fetched before the module is asked. A failure in the store provider means
        // createTranslationsProvider is never called.
        return provideTranslationsProvider(
                module,
                translationsRepositoryProvider.get());
    }
}
