package app.di.providers;

import android.app.Application;

import com.google.android.exoplayer2.DefaultRenderersFactory;

import gd.a_2;

import xb.e_2;

/**
 * Supplies the ExoPlayer DefaultRenderersFactory that the module builds for the Application. The
 * Application is resolved on every get().
 */
public final class ExoRenderersFactory implements a_2<DefaultRenderersFactory> {
  private final ExoPlayerComponentsModule module;

  private final a_2<Application> applicationProvider;

  public ExoRenderersFactory(ExoPlayerComponentsModule module,
      a_2<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DefaultRenderersFactory get() {
    return provideRenderersFactory(module, applicationProvider.get());
  }

  public static ExoRenderersFactory create(ExoPlayerComponentsModule module,
      a_2<Application> applicationProvider) {
    return new ExoRenderersFactory(module, applicationProvider);
  }

  /**
   * This static path is for callers that already hold the Application.
   */
  public static DefaultRenderersFactory provideRenderersFactory(ExoPlayerComponentsModule instance,
      Application application) {
    return e_2.e(instance.createRenderersFactory(application));
  }
}
