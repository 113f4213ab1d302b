/*
 * Supplies an AudioManager by asking ActivityServicesModule for one, using the Application that
 * applicationProvider yields. Each get() resolves the Application first and then calls the module.
 * Dagger's Preconditions.checkNotNull turns a null result into a NullPointerException.
 */
package app.di.providers;

import android.app.Application;
import android.media.AudioManager;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class AudioManagerFactory implements Provider<AudioManager> {
  private final ActivityServicesModule module;
  private final Provider<Application> applicationProvider;

  public AudioManagerFactory(ActivityServicesModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static AudioManagerFactory create(ActivityServicesModule module, Provider<Application> applicationProvider) {
    return new AudioManagerFactory(module, applicationProvider);
  }

  public static AudioManager provideAudioManager(ActivityServicesModule instance, Application application) {
    // Nothing is cached here, so every call, direct or through get(), reaches getAudioManager
    // again.
    return Preconditions.checkNotNull(instance.getAudioManager(application));
  }

  @Override
  public AudioManager get() {
    return provideAudioManager(module, applicationProvider.get());
  }
}
