package app.di.providers

import converter.ConverterFactories
import app.prefs2.HttpClientFactory
import app.prefs2.UserPreferences
import http.BackoffAuthInterceptor
import http.UserAgentInterceptor
import network.LoggingInterceptor
import rest.RestClient
import app.tvapi2.PlayerApi
import app.tvapi2.PlayerRepository

class PlayerApiModule {

    /**
     * Every PlayerApi call goes through this client with these three interceptors. Its URLs
     * resolve against tvapiBaseUrl, so the value must be a valid base URL for the REST client.
     */
    fun createPlayerApi(
        loggingInterceptor: LoggingInterceptor,
        userAgentInterceptor: UserAgentInterceptor,
        tokenInterceptor: BackoffAuthInterceptor,
        tvapiBaseUrl: String
    ): PlayerApi {
        val httpClient = HttpClientFactory.createPlainClient(loggingInterceptor, userAgentInterceptor, tokenInterceptor)
        return RestClient.Builder()
            .baseUrl(tvapiBaseUrl)
            .converterFactory(ConverterFactories.create())
            .client(httpClient)
            .build()
            .create(PlayerApi::class.java)
    }

    fun createPlayerTransaction(playerApi: PlayerApi, sharedPrefs: UserPreferences): PlayerRepository = PlayerRepository(playerApi, sharedPrefs)
}
