/*
 * Exposes a single int as a public compile-time constant, which Java copies into each class that
 * reads it.
 */
package app.res;

public final class ResIds {
  public static final int resId = 2131886291;
}
