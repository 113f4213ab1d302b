/*
 * Holds four integer resource ids set in a static initializer, so they are not compile-time
 * constants and are read at runtime.
 */
package resourceids;

/**
 * Resource ids.
 */
public final class DimenIds {
    public static final int sizeSmall;

    public static final int sizeMedium;

    public static final int sizeLarge;

    public static final int sizeXLarge;

    static {
        sizeSmall = 2131165289;
        sizeMedium = 2131165535;
        sizeLarge = 2131165888;
        sizeXLarge = 2131165922;
    }
}
