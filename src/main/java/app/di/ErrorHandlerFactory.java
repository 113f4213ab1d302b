/*
 * Assembles an ErrorHandler from the module and seven dependencies: the Application,
 * ConnectivityManager, NetworkReceiver, BackoffEvent, a CoroutineScope, a TranslationService and a
 * BooleanFlowWrapper. create() wires every provider into a fresh instance. get() resolves all of
 * them and passes them, with the module, to the static provideErrorHandler. That method
 * null-checks the module's result with Preconditions.checkNotNullFromProvides.
 */
package app.di;

import android.app.Application;
import android.net.ConnectivityManager;

import app.norvator.tv.norvator.ExApplicationModule;
import app.norvator.tv.norvator.ds.network.NetworkReceiver;
import app.norvator.tv.norvator.stats.errors.ErrorHandler;

import app.download2.BooleanFlowWrapper;
import kotlinx.coroutines.CoroutineScope;
import app.base2.BackoffEvent;
import javax.inject.Provider;
import app.di3.TranslationService;
import dagger.internal.Preconditions;

public final class ErrorHandlerFactory implements Provider<ErrorHandler> {
    /**
     * These fields are non-final and are assigned only in create(). The implicit constructor
     * leaves every one of them null, so an instance made with plain new throws a
     * NullPointerException at the first provider call inside get().
     */
    private Provider<Application> applicationProvider;
    private Provider<BackoffEvent> backoffEventProvider;
    private Provider<ConnectivityManager> connectivityManagerProvider;
    /**
     * The name speaks of full storage, but the field carries a BooleanFlowWrapper, which becomes
     * the last argument of the module call.
     */
    private Provider<BooleanFlowWrapper> fullStorageEventProvider;
    private ExApplicationModule module;
    private Provider<NetworkReceiver> networkReceiverProvider;
    private Provider<CoroutineScope> scopeProvider;
    private Provider<TranslationService> translatorProvider;

    public static ErrorHandlerFactory create(ExApplicationModule module, Provider<Application> applicationProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<NetworkReceiver> networkReceiverProvider, Provider<BackoffEvent> backoffEventProvider, Provider<CoroutineScope> scopeProvider, Provider<TranslationService> translatorProvider, Provider<BooleanFlowWrapper> fullStorageEventProvider) {
        ErrorHandlerFactory factory = new ErrorHandlerFactory();
        factory.module = module;
        factory.applicationProvider = applicationProvider;
        factory.connectivityManagerProvider = connectivityManagerProvider;
        factory.networkReceiverProvider = networkReceiverProvider;
        factory.backoffEventProvider = backoffEventProvider;
        factory.scopeProvider = scopeProvider;
        factory.translatorProvider = translatorProvider;
        factory.fullStorageEventProvider = fullStorageEventProvider;
        return factory;
    }

    public static ErrorHandler provideErrorHandler(ExApplicationModule exApplicationModule, Application application, ConnectivityManager connectivityManager, NetworkReceiver networkReceiver, BackoffEvent backoffEvent, CoroutineScope coroutineScope, TranslationService translator, BooleanFlowWrapper booleanFlowWrapper) {
        return Preconditions.checkNotNullFromProvides(exApplicationModule.provideErrorHandler(application, connectivityManager, networkReceiver, backoffEvent, coroutineScope, translator, booleanFlowWrapper));
    }

    @Override
    public ErrorHandler get() {
        // Arguments are evaluated left to right, so applicationProvider runs first and
        // fullStorageEventProvider runs last. This order matches the parameter list of the
        // module's provideErrorHandler.
        return provideErrorHandler(this.module, this.applicationProvider.get(), this.connectivityManagerProvider.get(), this.networkReceiverProvider.get(), this.backoffEventProvider.get(), this.scopeProvider.get(), this.translatorProvider.get(), this.fullStorageEventProvider.get());
    }
}
