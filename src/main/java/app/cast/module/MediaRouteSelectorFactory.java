/*
 * Produces a MediaRouteSelector through CastControllerModule.createMediaRouteSelector, which
 * receives the UserPreferences from the injected provider. On each call, get() fetches the
 * preferences and builds a new selector through the static provideMediaRouteSelector.
 */
package app.cast.module;

import androidx.mediarouter.media.MediaRouteSelector;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class MediaRouteSelectorFactory implements Provider<MediaRouteSelector> {
    private final CastControllerModule module;

    /**
     * Read once per get() call, not at construction.
     */
    private final Provider<UserPreferences> sharedPrefsProvider;

    public MediaRouteSelectorFactory(CastControllerModule module, Provider<UserPreferences> sharedPrefsProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static MediaRouteSelectorFactory create(CastControllerModule module, Provider<UserPreferences> sharedPrefsProvider) {
        return new MediaRouteSelectorFactory(module, sharedPrefsProvider);
    }

    public static MediaRouteSelector provideMediaRouteSelector(CastControllerModule instance, UserPreferences prefs) {
        // checkNotNullFromProvides throws if the module returns null, so callers never receive a
        // null selector.
        return Preconditions.checkNotNullFromProvides(instance.createMediaRouteSelector(prefs));
    }

    @Override
    public MediaRouteSelector get() {
        return provideMediaRouteSelector(module, sharedPrefsProvider.get());
    }

}
