package app.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.Map;

/**
 * Each get() reads the map from viewModelsMapProvider again and wraps it in a new
 * ViewModelFactory. No instance is kept.
 */
public final class ViewModelMapFactory implements gd.a_2<ViewModelFactory> {
    private final gd.a_2<Map<Class<? extends ViewModel>, gd.a_2<ViewModel>>> viewModelsMapProvider;

    public ViewModelMapFactory(gd.a_2<Map<Class<? extends ViewModel>, gd.a_2<ViewModel>>> viewModelsMapProvider) {
        this.viewModelsMapProvider = viewModelsMapProvider;
    }

    public static ViewModelMapFactory create(gd.a_2<Map<Class<? extends ViewModel>, gd.a_2<ViewModel>>> viewModelsMapProvider) {
        return new ViewModelMapFactory(viewModelsMapProvider);
    }

    /**
     * Callers that already hold the map can build the factory without going through a provider.
     */
    public static ViewModelFactory newInstance(Map<Class<? extends ViewModel>, gd.a_2<ViewModel>> viewModelsMap) {
        return new ViewModelFactory(viewModelsMap);
    }

    @Override
    public ViewModelFactory get() {
        return newInstance(viewModelsMapProvider.get());
    }
}
