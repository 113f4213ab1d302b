/*
 * Builds TokenLoginRepository objects from six dependencies. Each dependency sits behind its own
 * Provider; get fetches one value from every provider, left to right in constructor order, and
 * passes them to the static newInstance, which only calls the repository's constructor. create
 * mirrors the constructor for callers that prefer a static method, and newInstance lets code that
 * already holds the six values skip the providers.
 */
package app.login;

import com.google.gson.Gson;

import api.ConsentManager;

import app.base2.SessionHandler2;
import app.login.support.DeviceInfoProvider;
import app.prefs2.UserPreferences;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkServiceFactory implements Provider {
    private final Provider<UserPreferences> sharedPrefsProvider;

    private final Provider<DeviceInfoProvider> deviceInfoProvider;

    private final Provider<ConsentManager> provisionRepositoryProvider;

    private final Provider<OkHttpClient> okHttpClientProvider;

    private final Provider<SessionHandler2> sessionHandlerProvider;

    private final Provider<Gson> gsonProvider;

    /**
     * Stores the providers without calling them, so no dependency is requested until get runs.
     */
    public NetworkServiceFactory(Provider<UserPreferences> sharedPrefsProvider, Provider<DeviceInfoProvider> deviceInfoProvider, Provider<ConsentManager> provisionRepositoryProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<SessionHandler2> sessionHandlerProvider, Provider<Gson> gsonProvider) {
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.provisionRepositoryProvider = provisionRepositoryProvider;
        this.okHttpClientProvider = okHttpClientProvider;
        this.sessionHandlerProvider = sessionHandlerProvider;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public TokenLoginRepository get() {
        // Each call yields a fresh repository; the ConsentManager value fills the constructor's
        // provisionRepository slot, matching the provider field's name rather than its type.
        return newInstance(sharedPrefsProvider.get(), deviceInfoProvider.get(), provisionRepositoryProvider.get(), okHttpClientProvider.get(), sessionHandlerProvider.get(), gsonProvider.get());
    }

    public static NetworkServiceFactory create(Provider<UserPreferences> sharedPrefsProvider, Provider<DeviceInfoProvider> deviceInfoProvider, Provider<ConsentManager> provisionRepositoryProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<SessionHandler2> sessionHandlerProvider, Provider<Gson> gsonProvider) {
        return new NetworkServiceFactory(sharedPrefsProvider, deviceInfoProvider, provisionRepositoryProvider, okHttpClientProvider, sessionHandlerProvider, gsonProvider);
    }

    /**
     * A plain pass-through with no checks, so null arguments reach the constructor unchanged.
     */
    public static TokenLoginRepository newInstance(UserPreferences sharedPrefs, DeviceInfoProvider deviceInfoProvider, ConsentManager provisionRepository, OkHttpClient okHttpClient, SessionHandler2 sessionHandler, Gson gson) {
        return new TokenLoginRepository(sharedPrefs, deviceInfoProvider, provisionRepository, okHttpClient, sessionHandler, gson);
    }
}
