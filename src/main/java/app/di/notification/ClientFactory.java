package app.di.notification;

import com.google.gson.Gson;

import gd.a_2;

import wd.a0_2;

public final class ClientFactory implements a_2 {
    private final a_2<a0_2> okHttpClientProvider;

    private final a_2<Gson> gsonProvider;

    public ClientFactory(a_2<a0_2> okHttpClientProvider, a_2<Gson> gsonProvider) {
        this.okHttpClientProvider = okHttpClientProvider;
        this.gsonProvider = gsonProvider;
    }

    public static ClientFactory create(a_2<a0_2> okHttpClientProvider, a_2<Gson> gsonProvider) {
        return new ClientFactory(okHttpClientProvider, gsonProvider);
    }

    /**
     * Builds from resolved values, bypassing the providers.
     */
    public static UriResolver newInstance(a0_2 okHttpClient, Gson gson) {
        return new UriResolver(okHttpClient, gson);
    }

    /**
     * Each call resolves both providers again and returns a new UriResolver.
     */
    @Override
    public UriResolver get() {
        return newInstance(okHttpClientProvider.get(), gsonProvider.get());
    }
}
