/*
 * Builds a StreamingManager for dependency injection from five providers: the application, user
 * preferences, a user data provider, device info and a coroutine scope. create wraps the providers
 * in a factory. get pulls one value from each provider per call and hands them to newUserRequests,
 * which calls the StreamingManager constructor in the same argument order. Callers that already
 * hold the five values can call newUserRequests directly and skip the providers.
 */
package app.account.injection;

import android.app.Application;

import app.norvator.tv.norvator.model.account.UserDataProvider;

import app.di.prefs.DeviceInfo2;

import kotlinx.coroutines.CoroutineScope;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

/**
 * Implements the raw Provider type, so get can narrow its return type to StreamingManager.
 */
public final class UserRequestsFactory implements Provider {
  private final Provider<Application> applicationProvider;
  private final Provider<UserPreferences> sharedPrefsProvider;
  private final Provider<UserDataProvider> userDataProvider;
  private final Provider<DeviceInfo2> requestsHelperProvider;
  private final Provider<CoroutineScope> scopeProvider;
  public UserRequestsFactory(Provider<Application> applicationProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<UserDataProvider> userDataProvider, Provider<DeviceInfo2> requestsHelperProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.applicationProvider = applicationProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.userDataProvider = userDataProvider;
    this.requestsHelperProvider = requestsHelperProvider;
    this.scopeProvider = scopeProvider;
  }
  public static UserRequestsFactory create(Provider<Application> applicationProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<UserDataProvider> userDataProvider, Provider<DeviceInfo2> requestsHelperProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new UserRequestsFactory(applicationProvider, sharedPrefsProvider, userDataProvider, requestsHelperProvider, scopeProvider);
  }
  public static StreamingManager newUserRequests(Application application, UserPreferences sharedPrefs,
      UserDataProvider userDataProvider, DeviceInfo2 requestsHelper, CoroutineScope scope) {
    return new StreamingManager(application, sharedPrefs, userDataProvider, requestsHelper, scope);
  }
  /**
   * Each call queries all five providers again, left to right, and returns a new StreamingManager;
   * nothing is cached here.
   */
  @Override public StreamingManager get() {
    return newUserRequests(applicationProvider.get(), sharedPrefsProvider.get(), userDataProvider.get(), requestsHelperProvider.get(), scopeProvider.get());
  }
}
