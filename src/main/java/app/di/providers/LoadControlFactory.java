package app.di.providers;

import com.google.android.exoplayer2.LoadControl;

import gd.a_2;

import xb.e_2;

/**
 * Supplies the ExoPlayer LoadControl from createLoadControl. Every get() calls the module again,
 * and nothing is cached here.
 */
public final class LoadControlFactory implements a_2<LoadControl> {
  private final ExoPlayerComponentsModule module;

  public LoadControlFactory(ExoPlayerComponentsModule module) {
    this.module = module;
  }

  @Override
  public LoadControl get() {
    return provideLoadControl(module);
  }

  public static LoadControlFactory create(ExoPlayerComponentsModule module) {
    return new LoadControlFactory(module);
  }

  public static LoadControl provideLoadControl(ExoPlayerComponentsModule instance) {
    return e_2.e(instance.createLoadControl());
  }
}
