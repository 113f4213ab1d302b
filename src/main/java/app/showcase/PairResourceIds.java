/*
 * Holds two integer resource ID constants for the showcase package.
 */
package app.showcase;

public final class PairResourceIds {
  public static final int firstResourceId = 0x7f060168;
  public static final int secondResourceId = 0x7f06018c;
}
