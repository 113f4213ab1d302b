package app.di;

import android.app.Application;
import android.net.ConnectivityManager;

import app.norvator.tv.norvator.ExApplicationModule;
import app.norvator.tv.norvator.ds.network.NetworkReceiver;
import app.norvator.tv.norvator.stats.errors.ErrorHandler;

import app.download2.BooleanFlowWrapper;
import coroutines.CoroutineScope;
import app.base2.BackoffEvent;
import gd.a_2;
import translation.Translator;
import xb.e_2;

public final class ErrorHandlerFactory implements a_2<ErrorHandler> {
    private a_2<Application> applicationProvider;
    private a_2<BackoffEvent> backoffEventProvider;
    private a_2<ConnectivityManager> connectivityManagerProvider;
    private a_2<BooleanFlowWrapper> fullStorageEventProvider;
    private ExApplicationModule module;
    private a_2<NetworkReceiver> networkReceiverProvider;
    private a_2<CoroutineScope> scopeProvider;
    private a_2<Translator> translatorProvider;

    public static ErrorHandler provideErrorHandler(ExApplicationModule exApplicationModule, Application application, ConnectivityManager connectivityManager, NetworkReceiver networkReceiver, BackoffEvent backoffEvent, CoroutineScope coroutineScope, Translator translator, BooleanFlowWrapper booleanFlowWrapper) {
        return e_2.e(exApplicationModule.provideErrorHandler(application, connectivityManager, networkReceiver, backoffEvent, coroutineScope, translator, booleanFlowWrapper));
    }

    @Override
    public ErrorHandler get() {
        // Arguments are positional and must follow provideErrorHandler's parameter order, which
        // differs from the alphabetical field order. fullStorageEventProvider supplies the
        // BooleanFlowWrapper that goes last. All parameter types differ, so a swap fails to
        // compile. Providers are called left to right in this order.
        return provideErrorHandler(this.module, this.applicationProvider.get(), this.connectivityManagerProvider.get(), this.networkReceiverProvider.get(), this.backoffEventProvider.get(), this.scopeProvider.get(), this.translatorProvider.get(), this.fullStorageEventProvider.get());
    }
}
