package app.di2;

import app.auth.SsoLoginController;

import app.packages.ui.PackagesFetcher;

import payment.PaymentManager;

import app.ui.ReceiptVerifier;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableSharedFlow;

import kotlinx.coroutines.CoroutineScope;

import dagger.internal.Preconditions;

/**
 * This class is responsible for providing a PaymentManager instance.
 */
public final class SessionManagerFactory implements Provider<PaymentManager> {
    /**
     * The module is held as an instance, while every other dependency is held as a provider. The
     * module is fixed for the life of the factory, but the rest are fetched again on each get().
     */
    private final SessionModule module;
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<ReceiptVerifier> receiptManagerProvider;
    private final Provider<SsoLoginController> sessionInvalidatorProvider;
    /**
     * The provider decides whether each PaymentManager shares one PaymentState flow or gets its
     * own.
     */
    private final Provider<MutableSharedFlow<PaymentManager.PaymentState>> eventProvider;
    private final Provider<PackagesFetcher> packagesManagerProvider;

    /**
     * Creates a new instance of SessionManagerFactory.
     * @param module The SessionModule instance.
     * @param scopeProvider The scope provider.
     * @param receiptManagerProvider The ReceiptVerifier provider.
     * @param sessionInvalidatorProvider The SsoLoginController provider.
     * @param eventProvider The provider of the PaymentState event flow.
     * @param packagesManagerProvider The PackagesFetcher provider.
     */
    public SessionManagerFactory(
        SessionModule module,
        Provider<CoroutineScope> scopeProvider,
        Provider<ReceiptVerifier> receiptManagerProvider,
        Provider<SsoLoginController> sessionInvalidatorProvider,
        Provider<MutableSharedFlow<PaymentManager.PaymentState>> eventProvider,
        Provider<PackagesFetcher> packagesManagerProvider) {
        this.module = module;
        this.scopeProvider = scopeProvider;
        this.receiptManagerProvider = receiptManagerProvider;
        this.sessionInvalidatorProvider = sessionInvalidatorProvider;
        this.eventProvider = eventProvider;
        this.packagesManagerProvider = packagesManagerProvider;
    }

    /**
     * This function creates a new instance of the SessionManagerFactory class.
     * It takes in an instance of the SessionModule class, a provider for the scope,
     * a provider for the ReceiptVerifier class, a provider for the SsoLoginController class,
     * a provider for the PaymentState event flow, and a provider for the PackagesFetcher class.
     * It returns a new instance of the SessionManagerFactory class.
     * @param module The instance of the SessionModule class that will be used to create the SessionManagerFactory.
     * @param scopeProvider The provider for the scope.
     * @param receiptManagerProvider The provider for the ReceiptVerifier class.
     * @param sessionInvalidatorProvider The provider for the SsoLoginController class.
     * @param eventProvider The provider for the PaymentState event flow.
     * @param packagesManagerProvider The provider for the PackagesFetcher class.
     * @return A new instance of the SessionManagerFactory class.
     */
    public static SessionManagerFactory create(
        SessionModule module,
        Provider<CoroutineScope> scopeProvider,
        Provider<ReceiptVerifier> receiptManagerProvider,
        Provider<SsoLoginController> sessionInvalidatorProvider,
        Provider<MutableSharedFlow<PaymentManager.PaymentState>> eventProvider,
        Provider<PackagesFetcher> packagesManagerProvider) {
        // This is the same as the constructor, and no argument is checked here.
        return new SessionManagerFactory(
            module,
            scopeProvider,
            receiptManagerProvider,
            sessionInvalidatorProvider,
            eventProvider,
            packagesManagerProvider);
    }

    /**
     * This function creates a PaymentManager through the SessionModule.
     * It takes in an instance of the SessionModule class, a scope,
     * a ReceiptVerifier instance, a SsoLoginController instance,
     * a PaymentState event flow, and a PackagesFetcher instance.
     * @param module The instance of the SessionModule class that will be used to create the PaymentManager.
     * @param scope The scope that will be used to create the PaymentManager.
     * @param receiptManager The ReceiptVerifier instance that will be used to create the PaymentManager.
     * @param sessionInvalidator The SsoLoginController instance that will be used to create the PaymentManager.
     * @param event The PaymentState event flow that will be used to create the PaymentManager.
     * @param packagesManager The PackagesFetcher instance that will be used to create the PaymentManager.
     * @return The PaymentManager created by the module.
     */
    public static PaymentManager provideSessionManager(
        SessionModule module,
        CoroutineScope scope,
        ReceiptVerifier receiptManager,
        SsoLoginController sessionInvalidator,
        MutableSharedFlow<PaymentManager.PaymentState> event,
        PackagesFetcher packagesManager) {
        // The module receives the dependencies in the order they are passed in. Any caching of the
        // resulting PaymentManager is up to createSessionManager.
        return Preconditions.checkNotNullFromProvides(
            module.createSessionManager(
                scope,
                receiptManager,
                sessionInvalidator,
                event,
                packagesManager));
    }

    /**
     * This function returns the PaymentManager.
     * @return The PaymentManager.
     */
    @Override
    public PaymentManager get() {
        // Providers are queried left to right on every call, so scope is fetched first and
        // packagesManager last. If one throws, the later ones are not asked and nothing is built.
        return provideSessionManager(
            module,
                scopeProvider.get(),
                receiptManagerProvider.get(),
                sessionInvalidatorProvider.get(),
                eventProvider.get(),
                packagesManagerProvider.get());
    }
}
