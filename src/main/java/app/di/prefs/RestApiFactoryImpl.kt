package app.di.prefs

import retrofit2.converter.scalars.ScalarsConverterFactory
import android.app.Application
import app.di3.PairingComponent
import app.prefs2.DpConfigModel
import app.prefs2.HttpClientFactory
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunctionDeserializer
import app.util2.MemoryCache
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import http.UserAgentInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tvapi.LoginApi
import tvapi.StopMarkerApi
import tvapi.TvApi
import okhttp3.Interceptor
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

public class RestApiFactoryImpl(
    private val application: Application,
    private val configModel: DpConfigModel,
    private val loggingInterceptor: Interceptor,
    private val userAgentInterceptor: UserAgentInterceptor,
    private val componentProvider: PairingComponent,
    private val baseUrlHelper: BaseUrlHelper,
    private val endpoint: String
) : RestApiFactory {

    override fun createUnsecuredRestApi(useCache: Boolean): LoginApi {
        return createRestApi(false, useCache)
    }

    /**
     * Each call builds a new client and reads the current base URL. A Gson converter is added
     * after the scalars converter, and Retrofit tries converters in the order they were added.
     */
    override fun createRestApi(isHttps: Boolean, useCache: Boolean): LoginApi {
        val gson = GsonBuilder()
            .create()

        val restApi = createRetrofitBuilder(isHttps, useCache)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(LoginApi::class.java)

        return restApi
    }

    /**
     * Clears the in-memory cache and deletes each entry directly inside the app cache directory; a
     * null listing skips the deletion.
     */
    override fun clearCache() {
        MemoryCache.clear()
        application.getCacheDir().listFiles()?.forEach { it.delete() }
    }

    /**
     * Uses the given baseUrl as it is and passes false as the HTTPS flag. The Gson converter here
     * has no AuthenticationFunction adapter. Retrofit rejects a base URL whose path does not end
     * in "/".
     */
    override fun createRestApiForUrl(baseUrl: String, useCache: Boolean): LoginApi {
        val restApi = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                HttpClientFactory.getClient(
                    application,
                    useCache,
                    false,
                    configModel.isDebugBuild,
                    loggingInterceptor,
                    componentProvider.constants
                )
            )
            .build()
            .create(
                LoginApi::class.java
            )

        return restApi
    }

    /**
     * Built on first access from the base URL at that moment, forced to HTTPS and without caching.
     */
    override val restApiForChallenge: LoginApi by lazy {
        val restApi = createRetrofitBuilder(
            true,
            false
        )
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
            .create(LoginApi::class.java)
        restApi
    }

    /**
     * Uses the endpoint fixed at construction and GSON_CONVERTER, so AuthenticationFunction fields
     * deserialize through the custom adapter.
     */
    override val tvApiRestApi: TvApi by lazy {
        val restApi = Retrofit.Builder()
            .baseUrl(endpoint)
            .addConverterFactory(getGsonConverter())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(
                HttpClientFactory.createPlainClient(
                    loggingInterceptor,
                    userAgentInterceptor,
                    componentProvider.constants

                )
            )
            .build()
            .create(TvApi::class.java)

        restApi
    }

    /**
     * Same setup as tvApiRestApi, but with its own Retrofit and HTTP client instances.
     */
    override val tvApiStopMarkersRestApi: StopMarkerApi by lazy {
        val restApi = Retrofit.Builder()
            .baseUrl(endpoint)
            .addConverterFactory(getGsonConverter())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(
                HttpClientFactory.createPlainClient(
                    loggingInterceptor,
                    userAgentInterceptor,
                    componentProvider.constants
                )
            )
            .build()
            .create(StopMarkerApi::class.java)

        restApi
    }

    private val httpsBaseUrl: String
        get() = baseUrlHelper.baseUrl.replace("http://", "https://")

    /**
     * Adds no Gson converter; callers must add one, and scalars stays first, so String and
     * primitive bodies are handled before Gson.
     */
    private fun createRetrofitBuilder(isHttps: Boolean, useCache: Boolean): Retrofit.Builder {
        return Retrofit.Builder()
            .baseUrl(if (isHttps) httpsBaseUrl else baseUrlHelper.baseUrl)
            .client(
                HttpClientFactory.getClient(
                    application,
                    useCache,
                    isHttps,
                    configModel.isDebugBuild,
                    loggingInterceptor,
                    componentProvider.constants
                )
            )
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
    }

    companion object {
        /**
         * Created once and shared by the TV, stop-marker and translation clients.
         */
        private val GSON_CONVERTER: GsonConverterFactory = GsonConverterFactory.create(
            GsonBuilder()
                .registerTypeAdapter(
                    AuthenticationFunction::class.java,
                    AuthenticationFunctionDeserializer()
                )
                .create()
        )
        public fun getGsonConverter(): GsonConverterFactory {
            return GSON_CONVERTER
        }
    }
}
