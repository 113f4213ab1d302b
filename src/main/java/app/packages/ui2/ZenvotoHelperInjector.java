package app.packages.ui2;

import app.zenvoto.ZenvotoHelper;
import javax.inject.Provider;

/**
 * Assigns the field directly, so zenvotoHelper must stay non-private within app.packages.ui2.
 */
public final class ZenvotoHelperInjector {
  public static void injectZenvotoHelper(PackageSelectionFragment instance, ZenvotoHelper zenvotoHelper) {
    instance.zenvotoHelper = zenvotoHelper;
  }

  private Provider<ZenvotoHelper> zenvotoHelperProvider;
}
