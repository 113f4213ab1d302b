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
import wd.a0_2
import wd.w_2
import xe.u_2
import ye.g_2

class NetworkModule {

    fun provideNiddler(application: Application): t6.a_2 {
        val niddler = t6.a_2.b_2().d(0).c(t6.a_2.d(application)).b(96).a() as t6.a_2
        niddler.c(application)
        return niddler
    }

    fun provideNiddlerInterceptor(niddler: t6.a_2): w_2 {
        return u6.a_2(niddler, "Default")
    }

    fun provideUserAgentOkHttpClient(
        loggingInterceptor: w_2,
        userAgentInterceptor: UserAgentInterceptor
    ): a0_2 {
        // Every client builder in this module repeats the same three 120-second values; keep them
        // in step when changing one.
        return a0_2.a_2()
            .b(userAgentInterceptor)
            .b(loggingInterceptor)
            .f(120L, TimeUnit.SECONDS)
            .P(120L, TimeUnit.SECONDS)
            .Q(120L, TimeUnit.SECONDS)
            .d()
    }

    /**
     * The flavor's batchLiveApiKey ends up inside this user-agent text next to both version names.
     */
    fun buildUserAgent(dpConfigModel: DpConfigModel, flavorConstants: FeatureConfig): String {
        return "Android/${dpConfigModel.androidVersionName} SgApp/${dpConfigModel.versionName} (${flavorConstants.batchLiveApiKey})"
    }

    fun provideDeepLinkOkHttpClient(
        loggingInterceptor: w_2,
        deepLinkInterceptor: w_2
    ): a0_2 {
        // Unlike most clients here, logging is added with a() rather than b().
        return a0_2.a_2()
            .b(deepLinkInterceptor)
            .a(loggingInterceptor)
            .f(120L, TimeUnit.SECONDS)
            .P(120L, TimeUnit.SECONDS)
            .Q(120L, TimeUnit.SECONDS)
            .d()
    }

    fun provideAuthenticatedOkHttpClient(
        loggingInterceptor: w_2,
        ssoAuthenticator: AuthInterceptor,
        userAgentInterceptor: UserAgentInterceptor
    ): a0_2 {
        // ssoAuthenticator goes in through a(), while user agent and logging use b().
        return a0_2.a_2()
            .a(ssoAuthenticator)
            .b(userAgentInterceptor)
            .b(loggingInterceptor)
            .f(120L, TimeUnit.SECONDS)
            .P(120L, TimeUnit.SECONDS)
            .Q(120L, TimeUnit.SECONDS)
            .d()
    }

    fun provideOkHttpClient(
        userAgentInterceptor: UserAgentInterceptor,
        loggingInterceptor: w_2
    ): a0_2 {
        return a0_2.a_2()
            .f(120L, TimeUnit.SECONDS)
            .P(120L, TimeUnit.SECONDS)
            .Q(120L, TimeUnit.SECONDS)
            .b(userAgentInterceptor)
            .b(loggingInterceptor)
            .d()
    }

    fun provideLoggingOkHttpClient(
        loggingInterceptor: w_2
    ): a0_2 {
        return a0_2.a_2()
            .f(120L, TimeUnit.SECONDS)
            .P(120L, TimeUnit.SECONDS)
            .Q(120L, TimeUnit.SECONDS)
            .a(loggingInterceptor)
            .d()
    }

    /**
     * The client comes from HttpClientFactory, not from the builders in this module, though it
     * gets the same interceptors.
     */
    fun provideSessionRestApi(
        loggingInterceptor: w_2,
        userAgentInterceptor: UserAgentInterceptor,
        sharedPrefs: UserPreferences,
        endpoint:String,
    ): tvapi.SessionApi =
        u_2
            .b_2()
            .c(endpoint)
            .b(RestApiFactoryImpl.create())
            .a(g_2.d())
            .g(HttpClientFactory.createAuthenticatedClient(loggingInterceptor,userAgentInterceptor,sharedPrefs))
            .e()
            .b(tvapi.SessionApi::class.java)

    /**
     * The validator gets its own client, so tokenValidatorInterceptor applies only to session
     * checks.
     */
    fun provideSessionValidator(
        tokenValidatorInterceptor: SuccessHeaderInterceptor,
        userAgentInterceptor: UserAgentInterceptor,
        loggingInterceptor: w_2,
        baseUrl: String
    ): SessionValidator =
        SessionValidator(a0_2.a_2()
            .f(120L, TimeUnit.SECONDS)
            .P(120L, TimeUnit.SECONDS)
            .Q(120L, TimeUnit.SECONDS)
            .a(tokenValidatorInterceptor)
            .b(userAgentInterceptor)
            .b(loggingInterceptor)
            .d(), baseUrl)

    fun provideTranslationRequest(loggingInterceptor: w_2,
                                  userAgentInterceptor: UserAgentInterceptor,
                                  sharedPrefs: UserPreferences,
                                  endpoint: String): TranslationApiSource=
                                      TranslationApiSourceImpl(loggingInterceptor,userAgentInterceptor,sharedPrefs,endpoint)

    fun provideTranslationService(translationRequest: TranslationApiSource): TranslationApi {
        return TranslationRepository(translationRequest)
    }

    fun resolveEndpoint(sharedPrefs: UserPreferences,flavorConstants: FeatureConfig): String {
        // A null, empty or whitespace-only custom endpoint falls back to
        // flavorConstants.tvapiEndpoint; for example, "  " uses the flavor value.
        return sharedPrefs.getCustomTvapiEndpoint()?.takeIf { it.isNotBlank() }?:flavorConstants.tvapiEndpoint
    }

    companion object{
        private const val DEEP_LINK_INTERCEPTOR = "deepLinkInterceptor"
    }
}
