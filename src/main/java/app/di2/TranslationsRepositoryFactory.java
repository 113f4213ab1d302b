package app.di2;

import android.app.Application;

import app.translations.TranslationsStore;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import dagger.internal.Preconditions;

/**
 * This class is responsible for creating a TranslationsStore instance.
 */
public final class TranslationsRepositoryFactory implements Provider<TranslationsStore> {
    private final TranslationsModule module;
    private final Provider<Application> applicationProvider;
    /**
     * Application and scope are both held as providers and read on every get(). The scope handed
     * to the module is whatever the provider returns at that moment.
     */
    private final Provider<CoroutineScope> scopeProvider;

    /**
     * Creates the factory for the given module and providers.
     * @param module The TranslationsModule instance.
     * @param applicationProvider The Application provider.
     * @param scopeProvider The scope provider.
     */
    public TranslationsRepositoryFactory(
            TranslationsModule module,
            Provider<Application> applicationProvider,
            Provider<CoroutineScope> scopeProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.scopeProvider = scopeProvider;
    }

    /**
     * This function creates a new instance of TranslationsRepositoryFactory.
     * @param module The TranslationsModule instance.
     * @param applicationProvider The Application provider.
     * @param scopeProvider The scope provider.
     * @return A new instance of TranslationsRepositoryFactory.
     */
    public static TranslationsRepositoryFactory create(
            TranslationsModule module,
            Provider<Application> applicationProvider,
            Provider<CoroutineScope> scopeProvider) {
        return new TranslationsRepositoryFactory(
                module,
                applicationProvider,
                scopeProvider);
    }

    /**
     * This function creates a new instance of the TranslationsStore.
     * @param module The instance of the TranslationsModule that will be used to create the TranslationsStore.
     * @param application The instance of the Application that will be used to create the TranslationsStore.
     * @param scope The scope that will be used to create the TranslationsStore.
     * @return A new instance of the TranslationsStore.
     */
    public static TranslationsStore provideTranslationsRepository(
            TranslationsModule module,
            Application application,
            CoroutineScope scope) {
        // The module receives the application first and the scope second. No caching happens here,
        // so repeated calls may build several stores unless the module shares one.
        return Preconditions.checkNotNullFromProvides(
                module.createTranslationsStore(
                        application,
                        scope));
    }

    /**
     * This function returns the TranslationsStore.
     * @return The TranslationsStore.
     */
    @Override
    public TranslationsStore get() {
        // Application is fetched before scope. If either provider throws, the module is not
        // called.
        return provideTranslationsRepository(
                module,
                applicationProvider.get(),
                scopeProvider.get());
    }
}
