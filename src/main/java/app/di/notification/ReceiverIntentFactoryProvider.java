/*
 * Hands out RedirectInterceptor instances through one shared provider object; the provider is a
 * lazily created singleton, but each get call builds a new interceptor.
 */
package app.di.notification;

import javax.inject.Provider;

public final class ReceiverIntentFactoryProvider implements Provider {

    public static ReceiverIntentFactoryProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static RedirectInterceptor newReceiverIntentFactory() {
        return new RedirectInterceptor();
    }

    @Override
    public RedirectInterceptor get() {
        return newReceiverIntentFactory();
    }

    /**
     * The holder class defers creating the instance until getInstance first touches it, and class
     * initialization runs that creation once.
     */
    private static final class SingletonHolder {
        private static final ReceiverIntentFactoryProvider INSTANCE = new ReceiverIntentFactoryProvider();
    }
}
