package app.di;

import app.norvator.tv.norvator.ExApplicationModule;

import gd.a_2;
import kotlinx.coroutines.flow.x_2;
import payment.PaymentManager;
import xb.e_2;

public final class StorageStateFlowFactory implements a_2<x_2<PaymentManager.PaymentState>> {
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
        return e_2.e(exApplicationModule.provideStorageStateFlow());
    }

    @Override
    public x_2<PaymentManager.PaymentState> get() {
        return provideStorageStateFlow(this.module);
    }
}
