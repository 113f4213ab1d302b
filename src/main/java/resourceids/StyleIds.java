/*
 * Holds one resource id, set in a static initializer.
 */
package resourceids;

/**
 * Resource ids.
 */
public final class StyleIds {
    public static final int styleResId;

    static {
        styleResId = 2131099971;
    }
}
