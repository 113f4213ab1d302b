/*
 * Builds the app's networking objects: OkHttp clients that differ mainly in which interceptors
 * they attach and at which level, a Retrofit session API, translation API wrappers, a session
 * validator, and a Niddler instance with its OkHttp interceptor. Every client built here uses
 * 120-second connect, read and write timeouts. The class keeps no state, so callers wire the
 * results together: provideNiddler feeds provideNiddlerInterceptor, resolveEndpoint yields the
 * base URL for the session, translation and validator providers, and provideTranslationRequest
 * feeds provideTranslationService.
 */
package app.di.app

import android.app.Application
import app.auth2.AuthInterceptor
import app.config.FeatureConfig
import app.di.prefs.RestApiFactoryImpl
import app.di.prefs.TranslationApiSource
import app.di.prefs.TranslationApiSourceImpl
import app.prefs2.DpConfigModel
import app.prefs2.HttpClientFactory
import app.prefs2.UserPreferences
import app.tvapi.TranslationApi
import app.tvapi.TranslationRepository
import http.SuccessHeaderInterceptor
import http.UserAgentInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class NetworkModule {

    fun provideNiddler(application: Application): com.icapps.niddler.core.AndroidNiddler {
        val niddler = com.icapps.niddler.core.AndroidNiddler.Builder().setPort(0).setNiddlerInformation(com.icapps.niddler.core.AndroidNiddler.fromApplication(application)).setCacheSize(96).build() as com.icapps.niddler.core.AndroidNiddler
        // The instance is attached to the application before it is returned, so callers receive it
        // already hooked in.
        niddler.attachToApplication(application)
        return niddler
    }

    fun provideNiddlerInterceptor(niddler: com.icapps.niddler.core.AndroidNiddler): Interceptor {
        // Clients that add this interceptor report their traffic to the given Niddler, under the
        // "Default" tag.
        return com.icapps.niddler.interceptor.okhttp.NiddlerOkHttpInterceptor(niddler, "Default")
    }

    fun provideUserAgentOkHttpClient(
        loggingInterceptor: Interceptor,
        userAgentInterceptor: UserAgentInterceptor
    ): OkHttpClient {
        // Network interceptors run in the order they are added, so the logging interceptor sees
        // the request after the user-agent interceptor has changed it.
        return OkHttpClient.Builder()
            .addNetworkInterceptor(userAgentInterceptor)
            .addNetworkInterceptor(loggingInterceptor)
            .connectTimeout(120L, TimeUnit.SECONDS)
            .readTimeout(120L, TimeUnit.SECONDS)
            .writeTimeout(120L, TimeUnit.SECONDS)
            .build()
    }

    fun buildUserAgent(dpConfigModel: DpConfigModel, flavorConstants: FeatureConfig): String {
        // For example, androidVersionName 13 and versionName 2.1 give "Android/13 SgApp/2.1
        // (key)", where key is the flavor's batchLiveApiKey.
        return "Android/${dpConfigModel.androidVersionName} SgApp/${dpConfigModel.versionName} (${flavorConstants.batchLiveApiKey})"
    }

    fun provideDeepLinkOkHttpClient(
        loggingInterceptor: Interceptor,
        deepLinkInterceptor: Interceptor
    ): OkHttpClient {
        // Logging is an application interceptor here, so it runs once per call, before the
        // network-level deep-link interceptor and before any redirect is followed.
        return OkHttpClient.Builder()
            .addNetworkInterceptor(deepLinkInterceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(120L, TimeUnit.SECONDS)
            .readTimeout(120L, TimeUnit.SECONDS)
            .writeTimeout(120L, TimeUnit.SECONDS)
            .build()
    }

    fun provideAuthenticatedOkHttpClient(
        loggingInterceptor: Interceptor,
        ssoAuthenticator: AuthInterceptor,
        userAgentInterceptor: UserAgentInterceptor
    ): OkHttpClient {
        // The auth interceptor is application-level and runs once per call before the network
        // interceptors, so logging sees the request after both the auth and user-agent changes.
        return OkHttpClient.Builder()
            .addInterceptor(ssoAuthenticator)
            .addNetworkInterceptor(userAgentInterceptor)
            .addNetworkInterceptor(loggingInterceptor)
            .connectTimeout(120L, TimeUnit.SECONDS)
            .readTimeout(120L, TimeUnit.SECONDS)
            .writeTimeout(120L, TimeUnit.SECONDS)
            .build()
    }

    fun provideOkHttpClient(
        userAgentInterceptor: UserAgentInterceptor,
        loggingInterceptor: Interceptor
    ): OkHttpClient {
        // Gives the same interceptor chain as provideUserAgentOkHttpClient; setting the timeouts
        // before the interceptors does not change the built client.
        return OkHttpClient.Builder()
            .connectTimeout(120L, TimeUnit.SECONDS)
            .readTimeout(120L, TimeUnit.SECONDS)
            .writeTimeout(120L, TimeUnit.SECONDS)
            .addNetworkInterceptor(userAgentInterceptor)
            .addNetworkInterceptor(loggingInterceptor)
            .build()
    }

    fun provideLoggingOkHttpClient(
        loggingInterceptor: Interceptor
    ): OkHttpClient {
        // With only an application-level logging interceptor, each call is logged once, and
        // redirects are not logged as separate requests.
        return OkHttpClient.Builder()
            .connectTimeout(120L, TimeUnit.SECONDS)
            .readTimeout(120L, TimeUnit.SECONDS)
            .writeTimeout(120L, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    fun provideSessionRestApi(
        loggingInterceptor: Interceptor,
        userAgentInterceptor: UserAgentInterceptor,
        sharedPrefs: UserPreferences,
        endpoint:String,
    ): tvapi.SessionApi =
        Retrofit
            .Builder()
            .baseUrl(endpoint)
            .addConverterFactory(RestApiFactoryImpl.getGsonConverter())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(HttpClientFactory.createAuthenticatedClient(loggingInterceptor,userAgentInterceptor,sharedPrefs))
            .build()
            .create(tvapi.SessionApi::class.java)

    fun provideSessionValidator(
        tokenValidatorInterceptor: SuccessHeaderInterceptor,
        userAgentInterceptor: UserAgentInterceptor,
        loggingInterceptor: Interceptor,
        baseUrl: String
    ): SessionValidator =
        SessionValidator(OkHttpClient.Builder()
            .connectTimeout(120L, TimeUnit.SECONDS)
            .readTimeout(120L, TimeUnit.SECONDS)
            .writeTimeout(120L, TimeUnit.SECONDS)
            .addInterceptor(tokenValidatorInterceptor)
            .addNetworkInterceptor(userAgentInterceptor)
            .addNetworkInterceptor(loggingInterceptor)
            .build(), baseUrl)

    fun provideTranslationRequest(loggingInterceptor: Interceptor,
                                  userAgentInterceptor: UserAgentInterceptor,
                                  sharedPrefs: UserPreferences,
                                  endpoint: String): TranslationApiSource=
                                      TranslationApiSourceImpl(loggingInterceptor,userAgentInterceptor,sharedPrefs,endpoint)

    fun provideTranslationService(translationRequest: TranslationApiSource): TranslationApi {
        return TranslationRepository(translationRequest)
    }

    fun resolveEndpoint(sharedPrefs: UserPreferences,flavorConstants: FeatureConfig): String {
        // A stored custom endpoint that is null, empty or only whitespace falls back to the
        // flavor's tvapiEndpoint; any other stored value is used unchanged.
        return sharedPrefs.getCustomTvapiEndpoint()?.takeIf { it.isNotBlank() }?:flavorConstants.tvapiEndpoint
    }

    companion object{
        private const val DEEP_LINK_INTERCEPTOR = "deepLinkInterceptor"
    }
}
