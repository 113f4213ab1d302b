/*
 * Exposes a MutableSharedFlow of PaymentManager.PaymentState through a Provider. The factory
 * stores only the module. get() calls the static provideStorageStateFlow, so callers receive
 * whatever flow the module hands back on each call.
 */
package app.di;

import app.norvator.tv.norvator.ExApplicationModule;

import javax.inject.Provider;
import kotlinx.coroutines.flow.MutableSharedFlow;
import payment.PaymentManager;
import dagger.internal.Preconditions;

public final class StorageStateFlowFactory implements Provider<MutableSharedFlow<PaymentManager.PaymentState>> {
    private final ExApplicationModule module;

    public StorageStateFlowFactory(ExApplicationModule exApplicationModule) {
        this.module = exApplicationModule;
    }

    public static StorageStateFlowFactory create(ExApplicationModule exApplicationModule) {
        return new StorageStateFlowFactory(exApplicationModule);
    }

    /**
     * Despite the storage name, the type argument is PaymentManager.PaymentState. The value comes
     * from provideStorageStateFlow and passes through Preconditions.checkNotNullFromProvides like the others.
     */
    public static MutableSharedFlow<PaymentManager.PaymentState> provideStorageStateFlow(ExApplicationModule exApplicationModule) {
        // The module method called here is provideEventFlow. A null return raises a
        // NullPointerException at this point rather than reaching the caller.
        return Preconditions.checkNotNullFromProvides(exApplicationModule.provideEventFlow());
    }

    @Override
    public MutableSharedFlow<PaymentManager.PaymentState> get() {
        return provideStorageStateFlow(this.module);
    }
}
