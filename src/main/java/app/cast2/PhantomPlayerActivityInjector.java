/*
 * Assigns an AppStateEvent straight into the appStateEvent field of a given PhantomPlayerActivity,
 * replacing whatever value that field held.
 */
package app.cast2;

import app.base2.AppStateEvent;
import app.norvator.tv.norvator.playback.chromecast.PhantomPlayerActivity;

import javax.inject.Provider;

public final class PhantomPlayerActivityInjector {
    public static void injectAppStateEvent(final PhantomPlayerActivity instance,
        final AppStateEvent appStateEvent) {
        instance.appStateEvent = appStateEvent;
    }

    private Provider<AppStateEvent> appStateEventProvider;
}
