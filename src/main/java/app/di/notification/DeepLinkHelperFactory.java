/*
 * Builds a DeepLinkBuilder from a scheme string supplied by a provider; get reads the provider on
 * each call and hands the string to newInstance, which calls the constructor directly.
 */
package app.di.notification;

import javax.inject.Provider;

public final class DeepLinkHelperFactory implements Provider {
   private final Provider<String> deepLinkSchemeProvider;

   public DeepLinkHelperFactory(Provider<String> deepLinkSchemeProvider) {
      this.deepLinkSchemeProvider = deepLinkSchemeProvider;
   }

   public static DeepLinkHelperFactory create(Provider<String> deepLinkSchemeProvider) {
      return new DeepLinkHelperFactory(deepLinkSchemeProvider);
   }

   /**
    * Static entry point for callers that already hold the scheme and need no factory instance.
    */
   public static DeepLinkBuilder newInstance(String deepLinkScheme) {
      return new DeepLinkBuilder(deepLinkScheme);
   }

   @Override
   public DeepLinkBuilder get() {
      return newInstance(deepLinkSchemeProvider.get());
   }
}
