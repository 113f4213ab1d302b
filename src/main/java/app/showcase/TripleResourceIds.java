/*
 * Holds three integer resource ID constants for the showcase package.
 */
package app.showcase;

public final class TripleResourceIds {
  public static final int firstResourceId = 0x7f0702b2;
  public static final int secondResourceId = 0x7f0702bf;
  public static final int thirdResourceId = 0x7f0702c0;
}
