/*
 * Builds OkHttp clients that share 120-second connect, read and write timeouts. getClient keeps
 * one response-caching client and one non-caching client, built lazily and reused until clearCache
 * drops them. Redirect-following clients are built fresh on every call. All getClient clients
 * share one disk Cache under context.cacheDir, though only the caching client attaches it, and one
 * process-wide cookie manager. createPlainClient and createAuthenticatedClient build a new client
 * each call with neither cache nor cookie jar.
 */
package app.prefs2

import android.content.Context
import http.BackoffAuthInterceptor
import http.TokenExpiryInterceptor
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient

internal object HttpClientFactory {

    private const val TAG = "ExOkHttpClient"
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, typed Long as Cache expects.
     */
    private const val SIZE_OF_CACHE = 10 * 1024 * 1024.toLong() // 10MB

    /**
     * Returned by getClient whenever useCache is true and followRedirects is false.
     */
    private var cashedClient: OkHttpClient? = null
    private var notCashedClient: okhttp3.OkHttpClient? = null

    private var cacheInstance: Cache? = null
    private var isInDebugMode = false

    @JvmStatic
    fun clearCache(){
        // This closes the current Cache and drops references. The next getClient builds new clients
        // and a new Cache over the same cacheDir.
        cacheInstance?.close()
        // A closed Cache cannot be reused, so all three references are nulled to force a full
        // rebuild on the next getClient.
        cacheInstance = null
        cashedClient = null
        notCashedClient = null
    }

    private fun newBaseBuilder(): OkHttpClient.Builder {
        // Installs an accept-all CookieManager as the JVM default only if none exists. Every
        // client from this builder then shares those cookies through JavaNetCookieJar.
        if (CookieHandler.getDefault() == null) CookieHandler.setDefault(CookieManager(null, CookiePolicy.ACCEPT_ALL))

        return OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .cookieJar(JavaNetCookieJar(CookieHandler.getDefault()))
    }

    @JvmStatic
    fun getClient(context: Context, useCache: Boolean, followRedirects: Boolean, debugMode: Boolean, loggingInterceptor: Interceptor, tokenInterceptor: BackoffAuthInterceptor): OkHttpClient {
        isInDebugMode = debugMode

        // tokenInterceptor serves both as an application interceptor and as the authenticator
        // OkHttp calls when a response demands authentication.
        val okHttpClientBuilder = newBaseBuilder()
                .addInterceptor(tokenInterceptor)
                .authenticator(tokenInterceptor)
                .addNetworkInterceptor(loggingInterceptor)


        // followRedirects takes priority over useCache. For example, useCache=true with
        // followRedirects=true yields a new client that has no response cache.
        if (followRedirects) {
            configureCache(okHttpClientBuilder, context, false)
            configureRedirects(context, okHttpClientBuilder, true)
            return okHttpClientBuilder.build()


        } else if (useCache) {
            // Built only once. Later calls return this instance and ignore their own context,
            // interceptor and debug arguments until clearCache runs.
            if (cashedClient == null) {
                configureCache(okHttpClientBuilder, context, true)
                configureRedirects(context, okHttpClientBuilder, false)
                cashedClient = okHttpClientBuilder.build()
            }
            return cashedClient!!

        } else {
            if (notCashedClient == null) {
                configureCache(okHttpClientBuilder, context, false)
                configureRedirects(context, okHttpClientBuilder, false)
                notCashedClient = okHttpClientBuilder.build()
            }

            return notCashedClient!!
        }
    }

    @JvmStatic
    fun createPlainClient(loggingInterceptor: Interceptor, userAgentInterceptor: Interceptor, tokenInterceptor: BackoffAuthInterceptor): OkHttpClient {
        // Unlike getClient, this client has no cookie jar, cache, CacheHeaderInterceptor or
        // RedirectInterceptor, and it follows redirects by OkHttp's default.
        val builder = OkHttpClient.Builder()
                .addInterceptor(tokenInterceptor)
                .authenticator(tokenInterceptor)
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addNetworkInterceptor(userAgentInterceptor)
                .addNetworkInterceptor(loggingInterceptor)
        return builder.build()
    }

    @JvmStatic
    fun createAuthenticatedClient(loggingInterceptor: Interceptor, userAgentInterceptor: Interceptor, sharedPrefs: UserPreferences): OkHttpClient {
        // Token handling here relies only on TokenExpiryInterceptor; no authenticator is set.
        return OkHttpClient.Builder()
                .addInterceptor(TokenExpiryInterceptor(sharedPrefs))
                .addNetworkInterceptor(userAgentInterceptor)
                .addNetworkInterceptor(loggingInterceptor)
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build()
    }

    private fun configureCache(okHttpClientBuilder: okhttp3.OkHttpClient.Builder, context: Context, useCache: Boolean) {
        // Created on the first configureCache call even when useCache is false, so it exists
        // whenever any getClient client has been built.
        if (cacheInstance == null) {
            cacheInstance = okhttp3.Cache(context.cacheDir, SIZE_OF_CACHE)
        }

        // Every getClient client gets CacheHeaderInterceptor. With useCache false it still sets
        // User-Agent, but adds no max-age and attaches no Cache.
        okHttpClientBuilder
                .addInterceptor(CacheHeaderInterceptor(useCache))
                .cache(if (useCache) cacheInstance else null)

    }

    private fun configureRedirects(context: Context, okHttpClientBuilder: okhttp3.OkHttpClient.Builder, followRedirects: Boolean) {
        if (followRedirects) {
            okHttpClientBuilder.followRedirects(true)
        } else {
            okHttpClientBuilder.followRedirects(false)
            // Registered as a network interceptor, RedirectInterceptor sees the raw 302 responses,
            // since redirects are not followed.
            val broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
            okHttpClientBuilder.addNetworkInterceptor(RedirectInterceptor(broadcastManager))
        }
    }
}
