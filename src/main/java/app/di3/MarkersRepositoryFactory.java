/*
 * Supplies StopMarkerApi by resolving a RestApiFactory, a MutableSharedFlow<Unit> and an Integer
 * feature level. These are passed to AppModule.provideStopMarkerApi through the static
 * provideMarkersRepository. The flow from the provider is passed on unchanged, as the same object
 * reference.
 */
package app.di3;

import app.di.prefs.RestApiFactory;
import app.tvapi.StopMarkerApi;
import kotlin.Unit;
import kotlinx.coroutines.flow.MutableSharedFlow;

/**
 * This builds StopMarkerApi from the web request factory, the MutableSharedFlow<Unit> markers event and the
 * feature level. Like PlatformSessionFactory, it takes the feature level as a boxed Integer.
 */
public final class MarkersRepositoryFactory implements javax.inject.Provider<StopMarkerApi> {
    private final AppModule module;

    private final javax.inject.Provider<RestApiFactory> webRequestProvider;

    private final javax.inject.Provider<MutableSharedFlow<Unit>> markersEventProvider;

    private final javax.inject.Provider<Integer> featureLevelProvider;

    public MarkersRepositoryFactory(AppModule module,
            javax.inject.Provider<RestApiFactory> webRequestProvider,
            javax.inject.Provider<MutableSharedFlow<Unit>> markersEventProvider,
            javax.inject.Provider<Integer> featureLevelProvider) {
        this.module = module;
        this.webRequestProvider = webRequestProvider;
        this.markersEventProvider = markersEventProvider;
        this.featureLevelProvider = featureLevelProvider;
    }

    public static MarkersRepositoryFactory create(AppModule module,
            javax.inject.Provider<RestApiFactory> webRequestProvider,
            javax.inject.Provider<MutableSharedFlow<Unit>> markersEventProvider,
            javax.inject.Provider<Integer> featureLevelProvider) {
        return new MarkersRepositoryFactory(module, webRequestProvider, markersEventProvider, featureLevelProvider);
    }

    /**
     * Takes featureLevel as a primitive int, so a caller that already holds the value skips
     * boxing; the null check applies only to the returned StopMarkerApi.
     */
    public static StopMarkerApi provideMarkersRepository(AppModule instance,
            RestApiFactory webRequest, MutableSharedFlow<Unit> markersEvent, int featureLevel) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideStopMarkerApi(webRequest, markersEvent, featureLevel));
    }

    @Override
    public StopMarkerApi get() {
        // intValue() unboxes the feature level; if the Integer provider returns null, this throws
        // NullPointerException before provideStopMarkerApi runs. For example, a provided Integer
        // of 3 reaches the module as the int 3.
        return provideMarkersRepository(module, webRequestProvider.get(), markersEventProvider.get(), featureLevelProvider.get().intValue());
    }
}
