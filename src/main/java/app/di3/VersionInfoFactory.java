package app.di3;

import app.prefs2.DpConfigModel;

/**
 * This turns the integer version code into DpConfigModel. The provider value is unboxed in get(),
 * so a null throws NullPointerException.
 */
public final class VersionInfoFactory implements gd.a_2<DpConfigModel> {
    private final AppModule module;

    private final gd.a_2<Integer> versionCodeProvider;

    public VersionInfoFactory(AppModule module, gd.a_2<Integer> versionCodeProvider) {
        this.module = module;
        this.versionCodeProvider = versionCodeProvider;
    }

    public static VersionInfoFactory create(AppModule module,
            gd.a_2<Integer> versionCodeProvider) {
        return new VersionInfoFactory(module, versionCodeProvider);
    }

    public static DpConfigModel provideVersionInfo(AppModule instance, int versionCode) {
        return xb.e_2.e(instance.provideConfigModel(versionCode));
    }

    @Override
    public DpConfigModel get() {
        return provideVersionInfo(module, versionCodeProvider.get().intValue());
    }
}
