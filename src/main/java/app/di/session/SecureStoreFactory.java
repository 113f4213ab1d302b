/*
 * Produces FingerprintChecker objects from six dependencies: a Gson, user preferences, an
 * OkHttpClient, a Cipher, a SessionHandler2 and a coroutine scope. create wraps the six providers
 * in a factory; get resolves each provider once per call and passes the values to newInstance,
 * which calls the FingerprintChecker constructor. No state beyond the providers is kept, so two
 * get calls yield two separate checkers, each with whatever its providers return at that moment.
 */
package app.di.session;

import app.base2.SessionHandler2;

import app.prefs2.UserPreferences;

import com.google.gson.Gson;

import javax.inject.Provider;

import javax.crypto.Cipher;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

public final class SecureStoreFactory implements Provider {
    private final Provider<Gson> gsonProvider;

    private final Provider<UserPreferences> sharedPrefsProvider;

    private final Provider<OkHttpClient> okHttpClientProvider;

    /**
     * A Cipher object carries mode and key state, so whether successive checkers share one depends
     * on how this provider is scoped.
     */
    private final Provider<Cipher> cipherProvider;

    private final Provider<SessionHandler2> sessionHandlerProvider;

    private final Provider<CoroutineScope> scopeProvider;

    public SecureStoreFactory(Provider<Gson> gsonProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Cipher> cipherProvider, Provider<SessionHandler2> sessionHandlerProvider, Provider<CoroutineScope> scopeProvider) {
        this.gsonProvider = gsonProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.okHttpClientProvider = okHttpClientProvider;
        this.cipherProvider = cipherProvider;
        this.sessionHandlerProvider = sessionHandlerProvider;
        this.scopeProvider = scopeProvider;
    }

    public static SecureStoreFactory create(Provider<Gson> gsonProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Cipher> cipherProvider, Provider<SessionHandler2> sessionHandlerProvider, Provider<CoroutineScope> scopeProvider) {
        return new SecureStoreFactory(gsonProvider, sharedPrefsProvider, okHttpClientProvider, cipherProvider, sessionHandlerProvider, scopeProvider);
    }

    public static FingerprintChecker newInstance(Gson gson, UserPreferences sharedPrefs, OkHttpClient okHttpClient, Cipher cipher, SessionHandler2 sessionHandler, CoroutineScope scope) {
        return new FingerprintChecker(gson, sharedPrefs, okHttpClient, cipher, sessionHandler, scope);
    }

    @Override
    public FingerprintChecker get() {
        // Providers are resolved left to right in constructor parameter order, so any work done
        // while resolving one dependency happens before the next is requested.
        return newInstance(gsonProvider.get(), sharedPrefsProvider.get(), okHttpClientProvider.get(), cipherProvider.get(), sessionHandlerProvider.get(), scopeProvider.get());
    }
}
