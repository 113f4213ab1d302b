package app.cast.module;

import androidx.mediarouter.media.MediaRouteSelector;

import app.prefs2.UserPreferences;

import gd.a_2;

import xb.e_2;

/**
 * Builds the MediaRouteSelector from user preferences. Despite its name, sharedPrefsProvider
 * supplies UserPreferences.
 */
public final class MediaRouteSelectorFactory implements a_2<MediaRouteSelector> {
    private final CastControllerModule module;

    private final a_2<UserPreferences> sharedPrefsProvider;

    public MediaRouteSelectorFactory(CastControllerModule module, a_2<UserPreferences> sharedPrefsProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static MediaRouteSelectorFactory create(CastControllerModule module, a_2<UserPreferences> sharedPrefsProvider) {
        return new MediaRouteSelectorFactory(module, sharedPrefsProvider);
    }

    /**
     * The selector depends on the preferences passed at call time. The module is asked again on
     * each get().
     */
    public static MediaRouteSelector provideMediaRouteSelector(CastControllerModule instance, UserPreferences prefs) {
        return e_2.e(instance.createMediaRouteSelector(prefs));
    }

    @Override
    public MediaRouteSelector get() {
        return provideMediaRouteSelector(module, sharedPrefsProvider.get());
    }

}
