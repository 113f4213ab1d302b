/*
 * Supplies OsdMessageHandler objects built from an application, a NotificationSocket and a
 * CoroutineScope, each taken from its own provider. Every get call asks all three providers again
 * and constructs a new handler. Whether those dependencies are shared between handlers therefore
 * depends only on the providers given to create or to the constructor.
 */
package app.di.scope;

import app.messagequeue.NotificationSocket;
import app.norvator.tv.norvator.ExApplication;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

public final class ApplicationScopedFactory implements Provider<OsdMessageHandler> {
    private final Provider<ExApplication> applicationProvider;

    private final Provider<NotificationSocket> messageQueueProvider;

    private final Provider<CoroutineScope> scopeProvider;

    public ApplicationScopedFactory(Provider<ExApplication> applicationProvider,
                                    Provider<NotificationSocket> messageQueueProvider,
                                    Provider<CoroutineScope> scopeProvider) {
        this.applicationProvider = applicationProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.scopeProvider = scopeProvider;
    }

    @Override
    public OsdMessageHandler get() {
        // Values are fetched in the order application, message queue, scope, which matches the
        // handler's constructor.
        return newInstance(applicationProvider.get(), messageQueueProvider.get(), scopeProvider.get());
    }

    public static ApplicationScopedFactory create(Provider<ExApplication> applicationProvider,
                                                  Provider<NotificationSocket> messageQueueProvider,
                                                  Provider<CoroutineScope> scopeProvider) {
        return new ApplicationScopedFactory(applicationProvider, messageQueueProvider, scopeProvider);
    }

    /**
     * Builds a handler directly from ready values without using any provider; get delegates here.
     */
    public static OsdMessageHandler newInstance(ExApplication application,
                                                NotificationSocket messageQueue, CoroutineScope scope) {
        return new OsdMessageHandler(application, messageQueue, scope);
    }
}
