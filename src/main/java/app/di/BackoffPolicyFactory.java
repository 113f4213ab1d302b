package app.di;

import app.norvator.tv.norvator.ExApplicationModule;

import app.base2.AppStateEvent;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class BackoffPolicyFactory implements Provider<AppStateEvent> {
    private final ExApplicationModule module;

    public BackoffPolicyFactory(ExApplicationModule exApplicationModule) {
        this.module = exApplicationModule;
    }

    public static BackoffPolicyFactory create(ExApplicationModule exApplicationModule) {
        return new BackoffPolicyFactory(exApplicationModule);
    }

    /**
     * The provided type is AppStateEvent, not a separate policy class. Each call asks the module's
     * provideBackoffPolicy again and passes the result through Preconditions.checkNotNullFromProvides.
     */
    public static AppStateEvent provideBackoffPolicy(ExApplicationModule exApplicationModule) {
        return Preconditions.checkNotNullFromProvides(exApplicationModule.provideRetryFlow());
    }

    @Override
    public AppStateEvent get() {
        return provideBackoffPolicy(this.module);
    }
}
