/*
 * Supplies the ExoPlayer LoadControl from createLoadControl on the held ExoPlayerComponentsModule.
 * Every get() asks the module again instead of keeping a result, and
 * Preconditions.checkNotNullFromProvides turns a null return into a NullPointerException.
 */
package app.di.providers;

import com.google.android.exoplayer2.LoadControl;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class LoadControlFactory implements Provider<LoadControl> {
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
    return Preconditions.checkNotNullFromProvides(instance.createLoadControl());
  }
}
