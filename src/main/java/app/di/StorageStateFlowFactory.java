package app.di;

import app.norvator.tv.norvator.ExApplicationModule;

import javax.inject.Provider;
import kotlinx.coroutines.flow.x_2;
import payment.PaymentManager;
import dagger.internal.Preconditions;

public final class StorageStateFlowFactory implements Provider<x_2<PaymentManager.PaymentState>> {
    private final ExApplicationModule module;

    public StorageStateFlowFactory(ExApplicationModule exApplicationModule) {
        this.module = exApplicationModule;
    }

    public static StorageStateFlowFactory create(ExApplicationModule exApplicationModule) {
        return new StorageStateFlowFactory(exApplicationModule);
    }

    /**
     * Despite the storage name, the type argument is PaymentManager.PaymentState. The value comes
     * from provideStorageStateFlow and passes through e_2.e like the others.
     */
    public static x_2<PaymentManager.PaymentState> provideStorageStateFlow(ExApplicationModule exApplicationModule) {
        return Preconditions.checkNotNullFromProvides(exApplicationModule.provideStorageStateFlow());
    }

    @Override
    public x_2<PaymentManager.PaymentState> get() {
        return provideStorageStateFlow(this.module);
    }
}
