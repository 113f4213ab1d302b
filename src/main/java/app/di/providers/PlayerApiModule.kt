/*
 * Builds the Retrofit PlayerApi on an HTTP client that carries logging, user-agent and token
 * interceptors, then wraps it together with user preferences in a PlayerRepository.
 */
package app.di.providers

import app.di.prefs.RestApiFactoryImpl
import app.prefs2.HttpClientFactory
import app.prefs2.UserPreferences
import http.BackoffAuthInterceptor
import http.UserAgentInterceptor
import okhttp3.Interceptor as LoggingInterceptor
import retrofit2.Retrofit
import app.tvapi2.PlayerApi
import app.tvapi2.PlayerRepository

class PlayerApiModule {

    fun createPlayerApi(
        loggingInterceptor: LoggingInterceptor,
        userAgentInterceptor: UserAgentInterceptor,
        tokenInterceptor: BackoffAuthInterceptor,
        tvapiBaseUrl: String
    ): PlayerApi {
        val httpClient = HttpClientFactory.createPlainClient(loggingInterceptor, userAgentInterceptor, tokenInterceptor)
        // Retrofit's baseUrl throws IllegalArgumentException when tvapiBaseUrl has a path that
        // does not end with a slash. Responses are parsed by the shared Gson converter.
        return Retrofit.Builder()
            .baseUrl(tvapiBaseUrl)
            .addConverterFactory(RestApiFactoryImpl.getGsonConverter())
            .client(httpClient)
            .build()
            .create(PlayerApi::class.java)
    }

    fun createPlayerTransaction(playerApi: PlayerApi, sharedPrefs: UserPreferences): PlayerRepository = PlayerRepository(playerApi, sharedPrefs)
}
