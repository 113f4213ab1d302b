/*
 * Builds a CastContext with CastControllerModule.createCastContext, passing an Application and a
 * Boolean flag. Each comes from its own provider at the moment get() runs. The flag provider is
 * injected separately, so whoever constructs this factory decides which Boolean binding feeds it.
 */
package app.cast.module;

import android.app.Application;

import com.google.android.gms.cast.framework.CastContext;

import javax.inject.Provider;

public final class CastContextFactory implements Provider<CastContext> {
    private final CastControllerModule module;

    private final Provider<Application> applicationProvider;

    private final Provider<Boolean> isChromecastEnabledProvider;

    public CastContextFactory(CastControllerModule module,
                              Provider<Application> applicationProvider,
                              Provider<Boolean> isChromecastEnabledProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.isChromecastEnabledProvider = isChromecastEnabledProvider;
    }

    public static CastContextFactory create(CastControllerModule module,
                                            Provider<Application> applicationProvider,
                                            Provider<Boolean> isChromecastEnabledProvider) {
        return new CastContextFactory(module, applicationProvider, isChromecastEnabledProvider);
    }

    /**
     * No Preconditions check wraps the result, so whatever createCastContext returns, null
     * included, reaches the caller unchanged.
     */
    public static CastContext provideCastContext(CastControllerModule instance,
                                                 Application application, boolean isChromecastEnabled) {
        return instance.createCastContext(application, isChromecastEnabled);
    }

    @Override
    public CastContext get() {
        // Unboxes the flag, so a null Boolean from the provider would throw NullPointerException
        // here.
        return provideCastContext(module, applicationProvider.get(), isChromecastEnabledProvider.get());
    }

}
