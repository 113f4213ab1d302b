package app.di3;

import app.prefs2.UserPreferences;
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints;

public final class CuePointsFactory implements gd.a_2<AssetCuePoints> {
    private AppModule module;

    private gd.a_2<UserPreferences> spProvider;

    /**
     * Cue points are built from the given UserPreferences alone, through
     * AppModule.provideAssetCuePoints.
     */
    public static AssetCuePoints provideCuePoints(AppModule instance, UserPreferences sharedPrefs) {
        return xb.e_2.e(instance.provideAssetCuePoints(sharedPrefs));
    }

    @Override
    public AssetCuePoints get() {
        return provideCuePoints(module, spProvider.get());
    }
}
