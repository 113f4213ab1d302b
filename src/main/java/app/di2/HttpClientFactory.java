package app.di2;

import download.DownloadApi;

import javax.inject.Provider;

import http.BackoffAuthInterceptor;

import http.UserAgentInterceptor;

import okhttp3.Interceptor;

import dagger.internal.Preconditions;

/**
 * Provides the DownloadApi instance created by the DownloadApiProvider module.
 */
public final class HttpClientFactory implements Provider<DownloadApi> {
    private final DownloadApiProvider module;
    /**
     * Providers are held rather than values, so each get() reads the interceptors and the endpoint
     * afresh. A change in what endpointProvider returns reaches the next DownloadApi built.
     */
    private final Provider<Interceptor> loggingInterceptorProvider;
    private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;
    private final Provider<BackoffAuthInterceptor> tokenInterceptorProvider;
    private final Provider<String> endpointProvider;

    /**
     * Constructs a factory for the DownloadApi with the specified interceptor providers.
     *
     * @param module                       module that creates the DownloadApi.
     * @param loggingInterceptorProvider  interceptor for logging HTTP requests and responses.
     * @param userAgentInterceptorProvider interceptor for adding a user-agent header to HTTP
     *                                    requests.
     * @param tokenInterceptorProvider    interceptor for adding an authentication token to
     *                                    requests.
     * @param endpointProvider            endpoint URL for the API.
     */
    public HttpClientFactory(
            DownloadApiProvider module,
            Provider<Interceptor> loggingInterceptorProvider,
            Provider<UserAgentInterceptor> userAgentInterceptorProvider,
            Provider<BackoffAuthInterceptor> tokenInterceptorProvider,
            Provider<String> endpointProvider) {
        this.module = module;
        this.loggingInterceptorProvider = loggingInterceptorProvider;
        this.userAgentInterceptorProvider = userAgentInterceptorProvider;
        this.tokenInterceptorProvider = tokenInterceptorProvider;
        this.endpointProvider = endpointProvider;
    }

    /**
     * This mirrors the constructor and checks no argument. A null module fails only later, when
     * get() calls into it.
     */
    public static HttpClientFactory create(
            DownloadApiProvider module,
            Provider<Interceptor> loggingInterceptorProvider,
            Provider<UserAgentInterceptor> userAgentInterceptorProvider,
            Provider<BackoffAuthInterceptor> tokenInterceptorProvider,
            Provider<String> endpointProvider) {
        return new HttpClientFactory(
                module,
                loggingInterceptorProvider,
                userAgentInterceptorProvider,
                tokenInterceptorProvider,
                endpointProvider);
    }

    /**
     * Creates the DownloadApi with the provided interceptors and endpoint.
     *
     * @param module                module that creates the DownloadApi.
     * @param loggingInterceptor    interceptor for logging HTTP requests and responses.
     * @param userAgentInterceptor  interceptor for adding a user-agent header to HTTP requests.
     * @param tokenInterceptor      interceptor for adding an authentication token to requests.
     * @param endpoint              endpoint URL for the API.
     * @return                     a DownloadApi instance for making HTTP requests.
     */
    public static DownloadApi provideHttpClient(
            DownloadApiProvider module,
            Interceptor loggingInterceptor,
            UserAgentInterceptor userAgentInterceptor,
            BackoffAuthInterceptor tokenInterceptor,
            String endpoint) {
        // Interceptors reach the module in parameter order: logging, then user agent, then token.
        // Any effect of that order is decided by createDownloadApi.
        return Preconditions.checkNotNullFromProvides(
                module.createDownloadApi(
                        loggingInterceptor,
                        userAgentInterceptor,
                        tokenInterceptor,
                        endpoint));
    }

    /**
     * Every call asks all four providers, left to right, and then builds through the module again.
     */
    @Override
    public DownloadApi get() {
        return provideHttpClient(
                module,
                loggingInterceptorProvider.get(),
                userAgentInterceptorProvider.get(),
                tokenInterceptorProvider.get(),
                endpointProvider.get());
    }
}
