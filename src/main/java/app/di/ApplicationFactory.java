package app.di;

import android.app.Application;

import app.norvator.tv.norvator.ExApplicationModule;

import gd.a_2;
import xb.e_2;

/**
 * get() calls the module anew each time and this class caches nothing. Any sharing of one
 * Application instance depends on the module.
 */
public final class ApplicationFactory implements a_2<Application> {
    private final ExApplicationModule module;

    public ApplicationFactory(ExApplicationModule exApplicationModule) {
        this.module = exApplicationModule;
    }

    public static ApplicationFactory create(ExApplicationModule exApplicationModule) {
        return new ApplicationFactory(exApplicationModule);
    }

    public static Application provideApplication(ExApplicationModule exApplicationModule) {
        return e_2.e(exApplicationModule.provideApplication());
    }

    @Override
    public Application get() {
        return provideApplication(this.module);
    }
}
