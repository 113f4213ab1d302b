/*
 * Holds another set of three integer resource ID constants for the showcase package.
 */
package app.showcase;

public final class TripleResourceIdsAlt {
  public static final int firstResourceId = 0x7f0d003d;
  public static final int secondResourceId = 0x7f0d0151;
  public static final int thirdResourceId = 0x7f0d0152;
}
