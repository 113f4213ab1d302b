/*
 * Supplies DpConfigModel by unboxing an Integer version code and passing it to
 * AppModule.provideConfigModel.
 */
package app.di3;

import app.prefs2.DpConfigModel;

public final class VersionInfoFactory implements javax.inject.Provider<DpConfigModel> {
    private final AppModule module;

    private final javax.inject.Provider<Integer> versionCodeProvider;

    public VersionInfoFactory(AppModule module, javax.inject.Provider<Integer> versionCodeProvider) {
        this.module = module;
        this.versionCodeProvider = versionCodeProvider;
    }

    public static VersionInfoFactory create(AppModule module,
            javax.inject.Provider<Integer> versionCodeProvider) {
        return new VersionInfoFactory(module, versionCodeProvider);
    }

    public static DpConfigModel provideVersionInfo(AppModule instance, int versionCode) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideConfigModel(versionCode));
    }

    @Override
    public DpConfigModel get() {
        // intValue() throws NullPointerException if versionCodeProvider yields null. A provided
        // Integer of 42 reaches provideConfigModel as the int 42, and provideVersionInfo
        // null-checks the module's result.
        return provideVersionInfo(module, versionCodeProvider.get().intValue());
    }
}
