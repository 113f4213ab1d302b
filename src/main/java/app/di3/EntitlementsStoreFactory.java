package app.di3;

import app.controllers.MsqEntitlementsRepository;
import app.prefs2.UserPreferences;

/**
 * Unlike the others, this factory has no AppModule and calls the UserInfoRepository constructor
 * directly, so every get() builds a new repository.
 */
public final class EntitlementsStoreFactory implements gd.a_2<UserInfoRepository> {
    private final gd.a_2<MsqEntitlementsRepository> entitlementsControllerProvider;

    private final gd.a_2<UserPreferences> sharedPrefsProvider;

    public EntitlementsStoreFactory(
            gd.a_2<MsqEntitlementsRepository> entitlementsControllerProvider,
            gd.a_2<UserPreferences> sharedPrefsProvider) {
        this.entitlementsControllerProvider = entitlementsControllerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static EntitlementsStoreFactory create(
            gd.a_2<MsqEntitlementsRepository> entitlementsControllerProvider,
            gd.a_2<UserPreferences> sharedPrefsProvider) {
        return new EntitlementsStoreFactory(entitlementsControllerProvider, sharedPrefsProvider);
    }

    /**
     * Parameters go to the constructor in the same order, so a changed constructor signature must
     * be mirrored here.
     */
    public static UserInfoRepository provideEntitlementsStore(
            MsqEntitlementsRepository entitlementsController, UserPreferences sharedPrefs) {
        return new UserInfoRepository(entitlementsController, sharedPrefs);
    }

    @Override
    public UserInfoRepository get() {
        return provideEntitlementsStore(entitlementsControllerProvider.get(), sharedPrefsProvider.get());
    }
}
