/*
 * Builds a ParentalControlViewModel from a FeatureConfig and a SettingsRepository. get() resolves
 * both providers on each call and hands them, in that order, to the static provideFlavorSettings.
 * That method calls the view model constructor, so every get() returns a new instance.
 */
package app.di.settings;

import app.config.FeatureConfig;
import s0.SettingsRepository;

import javax.inject.Provider;

public final class FlavorSettingsFactory implements Provider<ParentalControlViewModel> {
    private final Provider<FeatureConfig> flavorConstantsProvider;

    private final Provider<SettingsRepository> settingsManagerProvider;

    /**
     * Stores the providers without resolving or null-checking them; failures from either provider
     * appear only when get() runs.
     */
    public FlavorSettingsFactory(Provider<FeatureConfig> flavorConstantsProvider,
        Provider<SettingsRepository> settingsManagerProvider) {
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.settingsManagerProvider = settingsManagerProvider;
    }

    public static FlavorSettingsFactory create(Provider<FeatureConfig> flavorConstantsProvider,
        Provider<SettingsRepository> settingsManagerProvider) {
        return new FlavorSettingsFactory(flavorConstantsProvider, settingsManagerProvider);
    }

    public static ParentalControlViewModel provideFlavorSettings(FeatureConfig flavorConstants,
        SettingsRepository settingsManager) {
        return new ParentalControlViewModel(flavorConstants, settingsManager);
    }

    @Override
    public ParentalControlViewModel get() {
        return provideFlavorSettings(flavorConstantsProvider.get(), settingsManagerProvider.get());
    }
}
