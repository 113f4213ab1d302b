package http;

import javax.inject.Provider;

/**
 * Provides new {@link SuccessHeaderInterceptor} instances.
 *
 * @see SuccessHeaderInterceptor
 * @see inject.Provider
 */
public final class InterceptorProvider implements Provider {

  public static InterceptorProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static SuccessHeaderInterceptor create() {
    return new SuccessHeaderInterceptor();
  }

  /**
   * Provides the object that this provider creates.
   *
   * @return a new object
   */
  @Override
  public SuccessHeaderInterceptor get() {
    // A fresh interceptor on every call.
    return InterceptorProvider.create();
  }

  /**
   * Holder class: the single instance is built on the first getInstance call, during class
   * initialisation.
   */
  private static final class InstanceHolder {
    private static final InterceptorProvider INSTANCE = new InterceptorProvider();
  }
}
