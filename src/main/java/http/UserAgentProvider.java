package http;

import javax.inject.Provider;

/**
 * Provides a {@link UserAgentInterceptor} built from the user-agent string to append.
 *
 * @see UserAgentInterceptor
 * @see inject.Provider
 */
public final class UserAgentProvider implements Provider {

  private final Provider<String> userAgentAppendProvider;

  public UserAgentProvider(Provider<String> userAgentAppendProvider) {
    this.userAgentAppendProvider = userAgentAppendProvider;
  }

  public static UserAgentProvider create(Provider<String> userAgentAppendProvider) {
    return new UserAgentProvider(userAgentAppendProvider);
  }

  /**
   * Builds directly from a given string and skips the provider.
   */
  public static UserAgentInterceptor createForUserAgent(String userAgent) {
    return new UserAgentInterceptor(userAgent);
  }

  /**
   * Provides the object that this provider creates.
   *
   * @return a new object
   */
  @Override
  public UserAgentInterceptor get() {
    // The string provider is queried on every get, so each interceptor takes the value supplied at
    // that moment.
    return UserAgentProvider.createForUserAgent(userAgentAppendProvider.get());
  }
}
