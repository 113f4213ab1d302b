/*
 * Supplies UriResolver instances for injection. It holds providers for an OkHttpClient and a Gson,
 * and on each get call it pulls one of each and passes them to the UriResolver constructor through
 * newInstance.
 */
package app.di.notification;

import com.google.gson.Gson;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ClientFactory implements Provider {
    private final Provider<OkHttpClient> okHttpClientProvider;

    private final Provider<Gson> gsonProvider;

    public ClientFactory(Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
        this.okHttpClientProvider = okHttpClientProvider;
        this.gsonProvider = gsonProvider;
    }

    public static ClientFactory create(Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
        return new ClientFactory(okHttpClientProvider, gsonProvider);
    }

    public static UriResolver newInstance(OkHttpClient okHttpClient, Gson gson) {
        return new UriResolver(okHttpClient, gson);
    }

    @Override
    public UriResolver get() {
        // Both providers are asked again on every call, so whether resolvers share one client and
        // one Gson depends on how those providers are scoped.
        return newInstance(okHttpClientProvider.get(), gsonProvider.get());
    }
}
