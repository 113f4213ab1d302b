/*
 * Supplies a BackoffAuthInterceptor by collecting four dependencies from their providers (session
 * handler, session validator, backoff event and endpoint string) and handing them to
 * AppModule.provideAuthInterceptor. Construction happens in two steps. create or the constructor
 * only stores the providers. Each get() then resolves them and calls the static
 * provideEndpointGateway, which checks the result for null.
 */
package app.di3;

import app.base2.BackoffEvent;
import app.base2.SessionHandler2;
import app.di.app.SessionValidator;
import http.BackoffAuthInterceptor;

public final class EndpointGatewayFactory implements javax.inject.Provider<BackoffAuthInterceptor> {
    private final AppModule module;

    private final javax.inject.Provider<SessionHandler2> tvApiSessionHandlerProvider;

    private final javax.inject.Provider<SessionValidator> tokenValidatorProvider;

    private final javax.inject.Provider<BackoffEvent> backoffEventProvider;

    private final javax.inject.Provider<String> endpointProvider;

    public EndpointGatewayFactory(AppModule module,
            javax.inject.Provider<SessionHandler2> tvApiSessionHandlerProvider,
            javax.inject.Provider<SessionValidator> tokenValidatorProvider,
            javax.inject.Provider<BackoffEvent> backoffEventProvider,
            javax.inject.Provider<String> endpointProvider) {
        this.module = module;
        this.tvApiSessionHandlerProvider = tvApiSessionHandlerProvider;
        this.tokenValidatorProvider = tokenValidatorProvider;
        this.backoffEventProvider = backoffEventProvider;
        this.endpointProvider = endpointProvider;
    }

    public static EndpointGatewayFactory create(AppModule module,
            javax.inject.Provider<SessionHandler2> tvApiSessionHandlerProvider,
            javax.inject.Provider<SessionValidator> tokenValidatorProvider,
            javax.inject.Provider<BackoffEvent> backoffEventProvider,
            javax.inject.Provider<String> endpointProvider) {
        return new EndpointGatewayFactory(module, tvApiSessionHandlerProvider, tokenValidatorProvider, backoffEventProvider, endpointProvider);
    }

    /**
     * Callable without a factory instance when the caller already holds the four dependencies; the
     * argument order must match provideAuthInterceptor, where the endpoint String comes last.
     */
    public static BackoffAuthInterceptor provideEndpointGateway(AppModule instance,
            SessionHandler2 tvApiSessionHandler, SessionValidator tokenValidator,
            BackoffEvent backoffEvent, String endpoint) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideAuthInterceptor(tvApiSessionHandler, tokenValidator, backoffEvent, endpoint));
    }

    @Override
    public BackoffAuthInterceptor get() {
        // Java evaluates these get() calls left to right, so the session handler is resolved first
        // and the endpoint last; a provider that throws stops the chain before the module is
        // called.
        return provideEndpointGateway(module, tvApiSessionHandlerProvider.get(), tokenValidatorProvider.get(), backoffEventProvider.get(), endpointProvider.get());
    }
}
