/*
 * Declares how Retrofit clients for the login, TV and stop-marker APIs are obtained. Some are
 * built per call with HTTPS and cache options, others are shared properties, and clearCache
 * empties cached data.
 */
package app.di.prefs

import tvapi.LoginApi
import tvapi.StopMarkerApi
import tvapi.TvApi

public interface RestApiFactory {
    public fun createRestApiForUrl(baseUrl: String, useCache: Boolean): LoginApi

    public fun clearCache()

    public fun createRestApi(isHttps: Boolean, useCache: Boolean): LoginApi

    public val tvApiStopMarkersRestApi: StopMarkerApi

    public fun createUnsecuredRestApi(useCache: Boolean): LoginApi

    public val tvApiRestApi: TvApi

    public val restApiForChallenge: LoginApi
}
