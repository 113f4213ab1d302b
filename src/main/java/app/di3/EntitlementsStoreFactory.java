/*
 * Supplies a UserInfoRepository built directly from a MsqEntitlementsRepository and
 * UserPreferences, without going through AppModule. Each get() resolves both providers and
 * constructs a new repository, so this factory itself never hands out the same instance twice.
 */
package app.di3;

import app.controllers.MsqEntitlementsRepository;
import app.prefs2.UserPreferences;

public final class EntitlementsStoreFactory implements javax.inject.Provider<UserInfoRepository> {
    private final javax.inject.Provider<MsqEntitlementsRepository> entitlementsControllerProvider;

    private final javax.inject.Provider<UserPreferences> sharedPrefsProvider;

    public EntitlementsStoreFactory(
            javax.inject.Provider<MsqEntitlementsRepository> entitlementsControllerProvider,
            javax.inject.Provider<UserPreferences> sharedPrefsProvider) {
        this.entitlementsControllerProvider = entitlementsControllerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static EntitlementsStoreFactory create(
            javax.inject.Provider<MsqEntitlementsRepository> entitlementsControllerProvider,
            javax.inject.Provider<UserPreferences> sharedPrefsProvider) {
        return new EntitlementsStoreFactory(entitlementsControllerProvider, sharedPrefsProvider);
    }

    /**
     * Calls the UserInfoRepository constructor rather than a module method, so no null check is
     * needed: a constructor cannot yield null.
     */
    public static UserInfoRepository provideEntitlementsStore(
            MsqEntitlementsRepository entitlementsController, UserPreferences sharedPrefs) {
        return new UserInfoRepository(entitlementsController, sharedPrefs);
    }

    @Override
    public UserInfoRepository get() {
        // entitlementsControllerProvider is resolved before sharedPrefsProvider, matching the
        // constructor's parameter order.
        return provideEntitlementsStore(entitlementsControllerProvider.get(), sharedPrefsProvider.get());
    }
}
