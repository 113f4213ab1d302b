/*
 * Supplies an AndroidNiddler made by NetworkModule.provideNiddler from the Android Application.
 * get() reads the Application from its provider on each call and passes it to the static
 * provideNiddler, which throws NullPointerException if the module returns null. Its result is the
 * type of value NiddlerInterceptorProvider consumes.
 */
package app.di.app;

import android.app.Application;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class NiddlerProvider implements Provider<com.icapps.niddler.core.AndroidNiddler> {
  private final NetworkModule module;

  private final Provider<Application> applicationProvider;

  public NiddlerProvider(NetworkModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public com.icapps.niddler.core.AndroidNiddler get() {
    return provideNiddler(module, applicationProvider.get());
  }

  public static NiddlerProvider create(NetworkModule module,
      Provider<Application> applicationProvider) {
    return new NiddlerProvider(module, applicationProvider);
  }

  public static com.icapps.niddler.core.AndroidNiddler provideNiddler(NetworkModule module, Application application) {
    return Preconditions.checkNotNullFromProvides(module.provideNiddler(application));
  }
}
