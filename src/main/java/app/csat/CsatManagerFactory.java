package app.csat;

import app.ui.AppUrlBuilder;

import gd.a_2;

/**
 * Each get() resolves the AppUrlBuilder and builds a new DeepLinkParser; nothing is cached.
 */
public final class CsatManagerFactory implements a_2 {
    private final a_2<AppUrlBuilder> csatUtilsProvider;

    public CsatManagerFactory(a_2<AppUrlBuilder> csatUtilsProvider) {
        this.csatUtilsProvider = csatUtilsProvider;
    }

    @Override
    public DeepLinkParser get() {
        return newInstance(csatUtilsProvider.get());
    }

    public static CsatManagerFactory create(a_2<AppUrlBuilder> csatUtilsProvider) {
        return new CsatManagerFactory(csatUtilsProvider);
    }

    /**
     * Direct construction without a provider.
     */
    public static DeepLinkParser newInstance(AppUrlBuilder csatUtils) {
        return new DeepLinkParser(csatUtils);
    }
}
