package app.di.app;

import android.app.Application;
import gd.a_2;
import xb.e_2;

/**
 * Supplies the value built by NetworkModule.provideNiddler from the Application. The Application
 * is fetched from its provider on each get().
 */
public final class NiddlerProvider implements a_2<t6.a_2> {
  private final NetworkModule module;

  private final a_2<Application> applicationProvider;

  public NiddlerProvider(NetworkModule module, a_2<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public t6.a_2 get() {
    return provideNiddler(module, applicationProvider.get());
  }

  public static NiddlerProvider create(NetworkModule module,
      a_2<Application> applicationProvider) {
    return new NiddlerProvider(module, applicationProvider);
  }

  public static t6.a_2 provideNiddler(NetworkModule module, Application application) {
    return e_2.e(module.provideNiddler(application));
  }
}
