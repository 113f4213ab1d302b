/*
 * Supplies CastViewModel objects: get() pulls a repository and a media router from the two stored
 * providers and hands them to newInstance, which calls the constructor directly, so each get()
 * builds a fresh view model.
 */
package app.cast;

import androidx.mediarouter.media.MediaRouter;

import javax.inject.Provider;

public final class CastDeviceFactory implements Provider<CastViewModel> {
  private final Provider<CastViewRepository> repositoryProvider;

  private final Provider<MediaRouter> routerProvider;

  public CastDeviceFactory(Provider<CastViewRepository> repositoryProvider,
      Provider<MediaRouter> routerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.routerProvider = routerProvider;
  }

  public static CastDeviceFactory create(Provider<CastViewRepository> repositoryProvider,
      Provider<MediaRouter> routerProvider) {
    return new CastDeviceFactory(repositoryProvider, routerProvider);
  }

  /**
   * Usable on its own when both dependencies are already in hand; it adds no null check on either
   * argument.
   */
  public static CastViewModel newInstance(CastViewRepository repository, MediaRouter router) {
    return new CastViewModel(repository, router);
  }

  @Override
  public CastViewModel get() {
    return newInstance(repositoryProvider.get(), routerProvider.get());
  }
}
