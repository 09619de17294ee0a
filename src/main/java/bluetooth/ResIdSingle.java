/*
 * Holds one int constant as a compile-time value.
 */
package bluetooth;

public final class ResIdSingle {
    public static final int resourceId = 2131230993;
}
