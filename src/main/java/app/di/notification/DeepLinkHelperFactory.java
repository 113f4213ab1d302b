package app.di.notification;

import gd.a_2;

public final class DeepLinkHelperFactory implements a_2 {
   private final a_2<String> deepLinkSchemeProvider;

   public DeepLinkHelperFactory(a_2<String> deepLinkSchemeProvider) {
      this.deepLinkSchemeProvider = deepLinkSchemeProvider;
   }

   public static DeepLinkHelperFactory create(a_2<String> deepLinkSchemeProvider) {
      return new DeepLinkHelperFactory(deepLinkSchemeProvider);
   }

   public static DeepLinkBuilder newInstance(String deepLinkScheme) {
      return new DeepLinkBuilder(deepLinkScheme);
   }

   /**
    * The scheme is read from the provider on every call, so each DeepLinkBuilder gets the value
    * current at that time.
    */
   @Override
   public DeepLinkBuilder get() {
      return newInstance(deepLinkSchemeProvider.get());
   }
}
