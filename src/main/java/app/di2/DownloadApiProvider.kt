package app.di2

import app.di.prefs.RestApiFactoryImpl
import app.prefs2.createPlainClient
import download.DownloadApi
import http.BackoffAuthInterceptor
import http.UserAgentInterceptor
import wd.w_2
import xe.u_2
import ye.g_2

class DownloadApiProvider {
    fun createDownloadApi(
        loggingInterceptor: w_2,
        userAgentInterceptor: UserAgentInterceptor,
        tokenInterceptor: BackoffAuthInterceptor,
        endpoint: String,
    ): DownloadApi {
        // Builds a DownloadApi for the given endpoint on the plain client carrying the logging,
        // user-agent and token interceptors; each call builds its own chain.
        return u_2.b_2().c(endpoint)
            .b(RestApiFactoryImpl.createRestApiFactory())
            .a(g_2.d())
            .g(createPlainClient(loggingInterceptor, userAgentInterceptor, tokenInterceptor))
            .e()
            .b(DownloadApi::class.java)
    }
}
