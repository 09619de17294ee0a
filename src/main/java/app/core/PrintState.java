/*
 * Shared static print flags; reset() clears active and restores status -1.
 */
package app.core;

public class PrintState {

    public static boolean active;
    public static int status = -1;

    public static void reset() {
        active = false;
        status = -1;
    }
}
