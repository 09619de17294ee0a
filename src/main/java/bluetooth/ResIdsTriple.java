/*
 * Holds three int constants as compile-time values.
 */
package bluetooth;

public final class ResIdsTriple {
    public static final int idOne = 2131558489;
    public static final int idThree = 2131558737;
    public static final int idTwo = 2131558525;
}
