/*
 * Holds a single integer resource ID constant for the showcase package.
 */
package app.showcase;

public final class SingleResourceIds {
  public static final int resourceId = 0x7f0400ff;
}
