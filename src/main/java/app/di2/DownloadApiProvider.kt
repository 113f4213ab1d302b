/*
 * Builds a Retrofit DownloadApi for the given endpoint, using the shared Gson converter, RxJava2
 * call adapters and a plain HTTP client built from the logging, user-agent and token interceptors.
 */
package app.di2

import app.di.prefs.RestApiFactoryImpl
import app.prefs2.HttpClientFactory
import download.DownloadApi
import http.BackoffAuthInterceptor
import http.UserAgentInterceptor
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class DownloadApiProvider {
    fun createDownloadApi(
        loggingInterceptor: Interceptor,
        userAgentInterceptor: UserAgentInterceptor,
        tokenInterceptor: BackoffAuthInterceptor,
        endpoint: String,
    ): DownloadApi {
        // Retrofit throws IllegalArgumentException when the endpoint has a path that does not end
        // in a slash.
        return Retrofit.Builder().baseUrl(endpoint)
            .addConverterFactory(RestApiFactoryImpl.getGsonConverter())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(HttpClientFactory.createPlainClient(loggingInterceptor, userAgentInterceptor, tokenInterceptor))
            .build()
            .create(DownloadApi::class.java)
    }
}
