/*
 * Builds AuthenticationResolver objects from a ConsentManager, a ProvisionRepository and
 * UserPreferences, each drawn from its own Provider. get asks all three providers for a value on
 * every call and forwards them through newInstance to the resolver's constructor, so each call
 * yields a new resolver. create and newInstance are static entry points that skip or reuse the
 * factory object.
 */
package app.login;

import api.ConsentManager;

import app.base2.ProvisionRepository;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

public final class ProvisionSettingsFactory implements Provider {
    private final Provider<ConsentManager> provisionRepositoryProvider;

    private final Provider<ProvisionRepository> systemPropertiesMergerProvider;

    private final Provider<UserPreferences> sharedPrefsProvider;

    public ProvisionSettingsFactory(Provider<ConsentManager> provisionRepositoryProvider, Provider<ProvisionRepository> systemPropertiesMergerProvider, Provider<UserPreferences> sharedPrefsProvider) {
        this.provisionRepositoryProvider = provisionRepositoryProvider;
        this.systemPropertiesMergerProvider = systemPropertiesMergerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    @Override
    public AuthenticationResolver get() {
        return newInstance(provisionRepositoryProvider.get(), systemPropertiesMergerProvider.get(), sharedPrefsProvider.get());
    }

    public static ProvisionSettingsFactory create(Provider<ConsentManager> provisionRepositoryProvider, Provider<ProvisionRepository> systemPropertiesMergerProvider, Provider<UserPreferences> sharedPrefsProvider) {
        return new ProvisionSettingsFactory(provisionRepositoryProvider, systemPropertiesMergerProvider, sharedPrefsProvider);
    }

    /**
     * The ProvisionRepository is passed under the name systemPropertiesMerger and the
     * ConsentManager under provisionRepository; keep this order, which matches the constructor.
     */
    public static AuthenticationResolver newInstance(ConsentManager provisionRepository, ProvisionRepository systemPropertiesMerger, UserPreferences sharedPrefs) {
        return new AuthenticationResolver(provisionRepository, systemPropertiesMerger, sharedPrefs);
    }
}
