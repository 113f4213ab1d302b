/*
 * Holds four integer resource ids set in a static initializer, so other classes read their values
 * at runtime rather than inlining them.
 */
package resourceids;

/**
 * Resource ids.
 */
public final class StringIds {
    public static final int stringTitle;

    public static final int stringMessage;

    public static final int stringPositive;

    public static final int stringNegative;

    static {
        stringTitle = 2131952026;
        stringMessage = 2131952086;
        stringPositive = 2131952088;
        stringNegative = 2131952089;
    }
}
