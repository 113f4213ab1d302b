/*
 * Builds a DeepLinkParser around an AppUrlBuilder. create wraps the builder's Provider, and each
 * get call pulls a builder from it and hands it to newInstance, so every call yields a new parser.
 */
package app.csat;

import app.ui.AppUrlBuilder;

import javax.inject.Provider;

public final class CsatManagerFactory implements Provider {
    private final Provider<AppUrlBuilder> csatUtilsProvider;

    public CsatManagerFactory(Provider<AppUrlBuilder> csatUtilsProvider) {
        this.csatUtilsProvider = csatUtilsProvider;
    }

    @Override
    public DeepLinkParser get() {
        return newInstance(csatUtilsProvider.get());
    }

    public static CsatManagerFactory create(Provider<AppUrlBuilder> csatUtilsProvider) {
        return new CsatManagerFactory(csatUtilsProvider);
    }

    public static DeepLinkParser newInstance(AppUrlBuilder csatUtils) {
        return new DeepLinkParser(csatUtils);
    }
}
