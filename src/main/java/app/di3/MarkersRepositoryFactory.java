package app.di3;

import app.di.prefs.RestApiFactory;
import app.tvapi.StopMarkerApi;
import kotlin.Unit;
import kotlinx.coroutines.flow.x_2;

/**
 * This builds StopMarkerApi from the web request factory, the x_2<Unit> markers event and the
 * feature level. Like PlatformSessionFactory, it takes the feature level as a boxed Integer.
 */
public final class MarkersRepositoryFactory implements gd.a_2<StopMarkerApi> {
    private final AppModule module;

    private final gd.a_2<RestApiFactory> webRequestProvider;

    private final gd.a_2<x_2<Unit>> markersEventProvider;

    private final gd.a_2<Integer> featureLevelProvider;

    public MarkersRepositoryFactory(AppModule module,
            gd.a_2<RestApiFactory> webRequestProvider,
            gd.a_2<x_2<Unit>> markersEventProvider,
            gd.a_2<Integer> featureLevelProvider) {
        this.module = module;
        this.webRequestProvider = webRequestProvider;
        this.markersEventProvider = markersEventProvider;
        this.featureLevelProvider = featureLevelProvider;
    }

    public static MarkersRepositoryFactory create(AppModule module,
            gd.a_2<RestApiFactory> webRequestProvider,
            gd.a_2<x_2<Unit>> markersEventProvider,
            gd.a_2<Integer> featureLevelProvider) {
        return new MarkersRepositoryFactory(module, webRequestProvider, markersEventProvider, featureLevelProvider);
    }

    public static StopMarkerApi provideMarkersRepository(AppModule instance,
            RestApiFactory webRequest, x_2<Unit> markersEvent, int featureLevel) {
        return xb.e_2.e(instance.provideMarkersRepository(webRequest, markersEvent, featureLevel));
    }

    /**
     * The feature level is unboxed with intValue(), so a null from its provider throws
     * NullPointerException before the module is called.
     */
    @Override
    public StopMarkerApi get() {
        return provideMarkersRepository(module, webRequestProvider.get(), markersEventProvider.get(), featureLevelProvider.get().intValue());
    }
}
