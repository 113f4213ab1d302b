package app.di2;

import android.app.Application;

import app.analytics.AnalyticsTracker;

import app.config.FeatureConfig;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * This factory class creates instances of the AnalyticsTracker class. It is responsible for
 * providing an instance of the AnalyticsTracker class to the dependency injection system when it is
 * requested.
 */
public final class AppConfigFactory implements Provider<AnalyticsTracker> {
    /**
     * The module is held directly, not through a provider. Every tracker this factory builds
     * therefore comes from the same SessionModule instance.
     */
    private final SessionModule module;    // Instance of the SessionModule class.
    private final Provider<Application> applicationProvider;    // Provider for the Application class.
    private final Provider<FeatureConfig> flavorConstantsProvider;    // Provider for the FeatureConfig class.

    /**
     * Creates a new instance of the AppConfigFactory class.
     * @param module                The SessionModule instance to be used.
     * @param applicationProvider   The provider for the Application class.
     * @param flavorConstantsProvider The provider for the FeatureConfig class.
     */
    public AppConfigFactory(
        SessionModule module,
        Provider<Application> applicationProvider,
        Provider<FeatureConfig> flavorConstantsProvider
    ) {
        // No argument is checked here. A null provider surfaces as a NullPointerException only
        // when get() calls it.
        this.module = module;                                                    // Set the module instance to the given module.
        this.applicationProvider = applicationProvider;                          // Set the application provider to the given provider.
        this.flavorConstantsProvider = flavorConstantsProvider;                  // Set the flavor constants provider to the given provider.
    }

    /**
     * This is equivalent to calling the constructor. Each call gives an independent factory that
     * holds no AnalyticsTracker.
     */
    public static AppConfigFactory create(
        SessionModule module,
        Provider<Application> applicationProvider,
        Provider<FeatureConfig> flavorConstantsProvider
    ) {
        return new AppConfigFactory(
            module,                                                              // Get the module to use.
            applicationProvider,                                                 // Get the application provider.
            flavorConstantsProvider                                              // Get the flavor constants provider.
        );
    }

    /**
     * Provides an instance of the AnalyticsTracker class to the dependency injection system when it is requested.
     * @param module                The SessionModule instance to be used.
     * @param application           The Application instance to be used.
     * @param flavorConstants       The FeatureConfig instance to be used.
     * @return                      The AnalyticsTracker instance that was created.
     */
    public static AnalyticsTracker provideAppConfig(
        SessionModule module,
        Application application,
        FeatureConfig flavorConstants
    ) {
        // Returns the AnalyticsTracker instance, checked to be non-null.
        return Preconditions.checkNotNullFromProvides(
            module.createAnalyticsTracker(
                application,                                                                    // Get the application instance to be used.
                flavorConstants                                                                 // Get the flavor constants instance to be used.
            )
        );
    }

    // Retrieves an instance of the AnalyticsTracker class from the dependency injection system.
    @Override
    public AnalyticsTracker get() {
        // The application and the FeatureConfig are fetched on every call, in that order, and the
        // module is asked for a tracker each time. A single shared tracker depends on
        // createAnalyticsTracker or on scoping around this factory.
        return provideAppConfig(
            module,                                                                 // Get the module to use.
            applicationProvider.get(),                                              // Get the application instance to use.
            flavorConstantsProvider.get()                                           // Get the flavor constants instance to use.
        );
    }
}
