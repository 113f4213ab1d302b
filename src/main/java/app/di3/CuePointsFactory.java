/*
 * Supplies AssetCuePoints built by AppModule.provideAssetCuePoints from the UserPreferences that
 * spProvider yields at the time of each get() call.
 */
package app.di3;

import app.prefs2.UserPreferences;
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints;

public final class CuePointsFactory implements javax.inject.Provider<AssetCuePoints> {
    private AppModule module;

    private javax.inject.Provider<UserPreferences> spProvider;

    public CuePointsFactory(AppModule module, javax.inject.Provider<UserPreferences> spProvider) {
        this.module = module;
        this.spProvider = spProvider;
    }

    public static CuePointsFactory create(AppModule module, javax.inject.Provider<UserPreferences> spProvider) {
        return new CuePointsFactory(module, spProvider);
    }

    /**
     * A null from the module method surfaces here as a NullPointerException, not as a null
     * AssetCuePoints.
     */
    public static AssetCuePoints provideCuePoints(AppModule instance, UserPreferences sharedPrefs) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideAssetCuePoints(sharedPrefs));
    }

    @Override
    public AssetCuePoints get() {
        return provideCuePoints(module, spProvider.get());
    }
}
