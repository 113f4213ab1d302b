/*
 * Supplies the ExoPlayer DefaultRenderersFactory that createRenderersFactory on
 * ExoPlayerComponentsModule builds from the Application. get() fetches the Application and
 * delegates to provideRenderersFactory. Nothing is cached, so each call returns whatever the
 * module creates at that moment, and a null result throws NullPointerException.
 */
package app.di.providers;

import android.app.Application;

import com.google.android.exoplayer2.DefaultRenderersFactory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class ExoRenderersFactory implements Provider<DefaultRenderersFactory> {
  private final ExoPlayerComponentsModule module;

  /**
   * Queried only inside get(), so building this factory does not yet require the Application.
   */
  private final Provider<Application> applicationProvider;

  public ExoRenderersFactory(ExoPlayerComponentsModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DefaultRenderersFactory get() {
    return provideRenderersFactory(module, applicationProvider.get());
  }

  public static ExoRenderersFactory create(ExoPlayerComponentsModule module,
      Provider<Application> applicationProvider) {
    return new ExoRenderersFactory(module, applicationProvider);
  }

  public static DefaultRenderersFactory provideRenderersFactory(ExoPlayerComponentsModule instance,
      Application application) {
    return Preconditions.checkNotNullFromProvides(instance.createRenderersFactory(application));
  }
}
