/*
 * Builds the JsonUrlApi Retrofit client on first access and reuses it afterwards. It uses the
 * fixed endpoint, the shared Gson converter from RestApiFactoryImpl, and an authenticated
 * HttpClientFactory client that receives the user preferences.
 */
package app.di.prefs

import app.prefs2.HttpClientFactory
import app.prefs2.UserPreferences
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import http.UserAgentInterceptor
import okhttp3.Interceptor
import retrofit2.Retrofit
import tvapi.JsonUrlApi

public class TranslationApiSourceImpl(
    private val loggingInterceptor: Interceptor,
    private val userAgentInterceptor: UserAgentInterceptor,
    private val sharedPrefs: UserPreferences,
    private val endpoint: String
) : TranslationApiSource {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads create only one client.
     */
    override val tvApiRestTranslation: JsonUrlApi by lazy {
        Retrofit.Builder()
            .baseUrl(endpoint)
            .addConverterFactory(RestApiFactoryImpl.getGsonConverter())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(
                HttpClientFactory.createAuthenticatedClient(
                    loggingInterceptor,
                    userAgentInterceptor,
                    sharedPrefs
                )
            )
            .build()
            .create(JsonUrlApi::class.java)
    }
}
