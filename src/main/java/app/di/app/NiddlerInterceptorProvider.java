package app.di.app;

import gd.a_2;
import wd.w_2;
import xb.e_2;

/**
 * Supplies the interceptor that NetworkModule.provideNiddlerInterceptor builds from
 * niddlerProvider's value, fetched anew on each get().
 */
public final class NiddlerInterceptorProvider implements a_2<w_2> {
  private final NetworkModule module;

  private final a_2<t6.a_2> niddlerProvider;

  public NiddlerInterceptorProvider(NetworkModule module, a_2<t6.a_2> niddlerProvider) {
    this.module = module;
    this.niddlerProvider = niddlerProvider;
  }

  @Override
  public w_2 get() {
    return provideNiddlerInterceptor(module, niddlerProvider.get());
  }

  public static NiddlerInterceptorProvider create(NetworkModule module,
      a_2<t6.a_2> niddlerProvider) {
    return new NiddlerInterceptorProvider(module, niddlerProvider);
  }

  public static w_2 provideNiddlerInterceptor(NetworkModule module, t6.a_2 niddler) {
    return e_2.e(module.provideNiddlerInterceptor(niddler));
  }
}
