/*
 * Builds a NotificationSocket for dependency injection by calling MessagingModule.createMessaging
 * with a DataProvider, a CoroutineScope and a Clock2 taken from providers. The instance get() path
 * and the static provideSource path make the same call, so both reject a null result from the
 * module in the same way.
 */
package app.messagequeue;

import app.di.modules.Clock2;

import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

public final class MediaSourceFactory implements Provider<NotificationSocket> {
  private final MessagingModule module;

  private final Provider<DataProvider> dataProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<Clock2> timeProvider;

  public MediaSourceFactory(MessagingModule module, Provider<DataProvider> dataProvider,
      Provider<CoroutineScope> scopeProvider, Provider<Clock2> timeProvider) {
    this.module = module;
    this.dataProvider = dataProvider;
    this.scopeProvider = scopeProvider;
    this.timeProvider = timeProvider;
  }

  public static MediaSourceFactory create(MessagingModule module, Provider<DataProvider> dataProvider,
      Provider<CoroutineScope> scopeProvider, Provider<Clock2> timeProvider) {
    return new MediaSourceFactory(module, dataProvider, scopeProvider, timeProvider);
  }

  /**
   * Static form for callers that already hold the dependencies. The result goes through
   * Preconditions.checkNotNullFromProvides.
   */
  public static NotificationSocket provideSource(MessagingModule instance, DataProvider dataProvider,
      CoroutineScope scope, Clock2 time) {
    return Preconditions.checkNotNullFromProvides(instance.createMessaging(dataProvider, scope, time));
  }

  @Override
  public NotificationSocket get() {
    // Each call pulls fresh values from the three providers and asks the module again. Whether the
    // result is reused depends on those providers and the module, not on this class.
    return provideSource(module, dataProvider.get(), scopeProvider.get(), timeProvider.get());
  }
}
