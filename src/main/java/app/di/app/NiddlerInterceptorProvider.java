/*
 * Supplies an okhttp3 Interceptor made by NetworkModule.provideNiddlerInterceptor from an
 * AndroidNiddler instance. get() takes that instance from niddlerProvider on each call, so when
 * niddlerProvider is a NiddlerProvider the AndroidNiddler is built before the interceptor.
 * provideNiddlerInterceptor throws NullPointerException when the module returns null.
 */
package app.di.app;

import javax.inject.Provider;
import okhttp3.Interceptor;
import dagger.internal.Preconditions;

public final class NiddlerInterceptorProvider implements Provider<Interceptor> {
  private final NetworkModule module;

  private final Provider<com.icapps.niddler.core.AndroidNiddler> niddlerProvider;

  public NiddlerInterceptorProvider(NetworkModule module, Provider<com.icapps.niddler.core.AndroidNiddler> niddlerProvider) {
    this.module = module;
    this.niddlerProvider = niddlerProvider;
  }

  @Override
  public Interceptor get() {
    return provideNiddlerInterceptor(module, niddlerProvider.get());
  }

  public static NiddlerInterceptorProvider create(NetworkModule module,
      Provider<com.icapps.niddler.core.AndroidNiddler> niddlerProvider) {
    return new NiddlerInterceptorProvider(module, niddlerProvider);
  }

  public static Interceptor provideNiddlerInterceptor(NetworkModule module, com.icapps.niddler.core.AndroidNiddler niddler) {
    return Preconditions.checkNotNullFromProvides(module.provideNiddlerInterceptor(niddler));
  }
}
