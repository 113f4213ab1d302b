package app.di.session;

import app.base2.SessionHandler2;

import app.prefs2.UserPreferences;

import com.google.gson.Gson;

import gd.a_2;

import javax.crypto.Cipher;

import pd.m0_2;

import wd.a0_2;

/**
 * Every get builds a new FingerprintChecker; nothing is cached here.
 */
public final class SecureStoreFactory implements a_2 {
    private final a_2<Gson> gsonProvider;

    private final a_2<UserPreferences> sharedPrefsProvider;

    private final a_2<a0_2> okHttpClientProvider;

    private final a_2<Cipher> cipherProvider;

    private final a_2<SessionHandler2> sessionHandlerProvider;

    private final a_2<m0_2> scopeProvider;

    /**
     * Providers are only stored; dependencies are resolved later, in get.
     */
    public SecureStoreFactory(a_2<Gson> gsonProvider, a_2<UserPreferences> sharedPrefsProvider, a_2<a0_2> okHttpClientProvider, a_2<Cipher> cipherProvider, a_2<SessionHandler2> sessionHandlerProvider, a_2<m0_2> scopeProvider) {
        this.gsonProvider = gsonProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.okHttpClientProvider = okHttpClientProvider;
        this.cipherProvider = cipherProvider;
        this.sessionHandlerProvider = sessionHandlerProvider;
        this.scopeProvider = scopeProvider;
    }

    public static SecureStoreFactory create(a_2<Gson> gsonProvider, a_2<UserPreferences> sharedPrefsProvider, a_2<a0_2> okHttpClientProvider, a_2<Cipher> cipherProvider, a_2<SessionHandler2> sessionHandlerProvider, a_2<m0_2> scopeProvider) {
        return new SecureStoreFactory(gsonProvider, sharedPrefsProvider, okHttpClientProvider, cipherProvider, sessionHandlerProvider, scopeProvider);
    }

    /**
     * Builds directly from resolved values, without any provider.
     */
    public static FingerprintChecker newInstance(Gson gson, UserPreferences sharedPrefs, a0_2 okHttpClient, Cipher cipher, SessionHandler2 sessionHandler, m0_2 scope) {
        return new FingerprintChecker(gson, sharedPrefs, okHttpClient, cipher, sessionHandler, scope);
    }

    @Override
    public FingerprintChecker get() {
        // All six providers are queried on each call, in constructor argument order.
        return newInstance(gsonProvider.get(), sharedPrefsProvider.get(), okHttpClientProvider.get(), cipherProvider.get(), sessionHandlerProvider.get(), scopeProvider.get());
    }
}
