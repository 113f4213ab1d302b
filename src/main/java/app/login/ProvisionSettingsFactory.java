package app.login;

import api.ConsentManager;

import app.base2.ProvisionRepository;

import app.prefs2.UserPreferences;

import gd.a_2;

public final class ProvisionSettingsFactory implements a_2 {
    /**
     * Despite its name, this provider supplies the ConsentManager, which goes first to
     * AuthenticationResolver.
     */
    private final a_2<ConsentManager> provisionRepositoryProvider;

    /**
     * Despite its name, this provider supplies the ProvisionRepository, which goes second.
     */
    private final a_2<ProvisionRepository> systemPropertiesMergerProvider;

    private final a_2<UserPreferences> sharedPrefsProvider;

    public ProvisionSettingsFactory(a_2<ConsentManager> provisionRepositoryProvider, a_2<ProvisionRepository> systemPropertiesMergerProvider, a_2<UserPreferences> sharedPrefsProvider) {
        this.provisionRepositoryProvider = provisionRepositoryProvider;
        this.systemPropertiesMergerProvider = systemPropertiesMergerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    @Override
    public AuthenticationResolver get() {
        return newInstance(provisionRepositoryProvider.get(), systemPropertiesMergerProvider.get(), sharedPrefsProvider.get());
    }

    public static ProvisionSettingsFactory create(a_2<ConsentManager> provisionRepositoryProvider, a_2<ProvisionRepository> systemPropertiesMergerProvider, a_2<UserPreferences> sharedPrefsProvider) {
        return new ProvisionSettingsFactory(provisionRepositoryProvider, systemPropertiesMergerProvider, sharedPrefsProvider);
    }

    public static AuthenticationResolver newInstance(ConsentManager provisionRepository, ProvisionRepository systemPropertiesMerger, UserPreferences sharedPrefs) {
        return new AuthenticationResolver(provisionRepository, systemPropertiesMerger, sharedPrefs);
    }
}
