/*
 * Sets a PlayerSeekBarController's scope field to the given coroutine scope, replacing any earlier
 * value.
 */
package app.cast.ui;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class ScopeMembersInjector {
    private Provider<CoroutineScope> scopeProvider;

    public static void injectScope(PlayerSeekBarController instance, CoroutineScope scope) {
        instance.scope = scope;
    }
}
