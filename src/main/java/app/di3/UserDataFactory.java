package app.di3;

import app.config.FeatureConfig;
import app.prefs2.DpConfigModel;
import app.prefs2.UserPreferences;
import app.norvator.tv.norvator.model.account.UserDataProvider;

/**
 * UserDataProvider is built from UserPreferences, FeatureConfig and DpConfigModel. DpConfigModel
 * is the type VersionInfoFactory produces from the version code.
 */
public final class UserDataFactory implements gd.a_2<UserDataProvider> {
    private final AppModule module;

    private final gd.a_2<UserPreferences> sharedPrefsProvider;

    private final gd.a_2<FeatureConfig> flavorConstantsProvider;

    private final gd.a_2<DpConfigModel> configModelProvider;

    public UserDataFactory(AppModule module, gd.a_2<UserPreferences> sharedPrefsProvider,
            gd.a_2<FeatureConfig> flavorConstantsProvider,
            gd.a_2<DpConfigModel> configModelProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.configModelProvider = configModelProvider;
    }

    public static UserDataFactory create(AppModule module,
            gd.a_2<UserPreferences> sharedPrefsProvider,
            gd.a_2<FeatureConfig> flavorConstantsProvider,
            gd.a_2<DpConfigModel> configModelProvider) {
        return new UserDataFactory(module, sharedPrefsProvider, flavorConstantsProvider, configModelProvider);
    }

    public static UserDataProvider provideUserData(AppModule instance, UserPreferences sharedPrefs,
            FeatureConfig flavorConstants, DpConfigModel configModel) {
        return xb.e_2.e(instance.provideUserDataProvider(sharedPrefs, flavorConstants, configModel));
    }

    /**
     * Each call reads all three providers anew, in the order provideUserData expects.
     */
    @Override
    public UserDataProvider get() {
        return provideUserData(module, sharedPrefsProvider.get(), flavorConstantsProvider.get(), configModelProvider.get());
    }
}
