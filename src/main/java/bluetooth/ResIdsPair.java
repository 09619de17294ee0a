/*
 * Holds two int constants as compile-time values.
 */
package bluetooth;

public final class ResIdsPair {
    public static final int idOne = 2131099795;
    public static final int idTwo = 2131099796;
}
