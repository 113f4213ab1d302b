/*
 * Wraps a map from ViewModel class to ViewModel provider in a ViewModelFactory. Each get()
 * resolves the map and constructs a new ViewModelFactory around it; no module is involved and no
 * null check is applied.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.Map;

public final class ViewModelMapFactory implements javax.inject.Provider<ViewModelFactory> {
    private final javax.inject.Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> viewModelsMapProvider;

    public ViewModelMapFactory(javax.inject.Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> viewModelsMapProvider) {
        this.viewModelsMapProvider = viewModelsMapProvider;
    }

    public static ViewModelMapFactory create(javax.inject.Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> viewModelsMapProvider) {
        return new ViewModelMapFactory(viewModelsMapProvider);
    }

    /**
     * The map's values are providers rather than ViewModel instances, and the same map reference
     * is handed to the constructor.
     */
    public static ViewModelFactory newInstance(Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> viewModelsMap) {
        return new ViewModelFactory(viewModelsMap);
    }

    @Override
    public ViewModelFactory get() {
        return newInstance(viewModelsMapProvider.get());
    }
}
