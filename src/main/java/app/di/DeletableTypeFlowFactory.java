package app.di;

import app.norvator.tv.norvator.ExApplicationModule;
import app.norvator.tv.norvator.model.tvapi.DeletableType;

import javax.inject.Provider;
import kotlinx.coroutines.flow.MutableSharedFlow;
import dagger.internal.Preconditions;

public final class DeletableTypeFlowFactory implements Provider<MutableSharedFlow<DeletableType>> {
    private final ExApplicationModule module;

    public DeletableTypeFlowFactory(ExApplicationModule exApplicationModule) {
        this.module = exApplicationModule;
    }

    public static DeletableTypeFlowFactory create(ExApplicationModule exApplicationModule) {
        return new DeletableTypeFlowFactory(exApplicationModule);
    }

    /**
     * Static so a caller holding only the module can get the value without a factory instance.
     * get() also goes through here, so both paths share the Preconditions.checkNotNullFromProvides step.
     */
    public static MutableSharedFlow<DeletableType> provideDeletableTypeFlow(ExApplicationModule exApplicationModule) {
        return Preconditions.checkNotNullFromProvides(exApplicationModule.provideDeletableFlow());
    }

    @Override
    public MutableSharedFlow<DeletableType> get() {
        return provideDeletableTypeFlow(this.module);
    }
}
