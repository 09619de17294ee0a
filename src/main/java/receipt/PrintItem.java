package receipt;

import java.util.ArrayList;

/**
 * One element of a print job. getCommands gives the printer commands (ESC/POS) of the item; an
 * empty or null list means the item prints nothing.
 */
public abstract class PrintItem {
    /** Spaces put before each printed line. */
    public int indent;

    public abstract ArrayList<byte[]> getCommands();

    protected static String spaces(int count) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count; i++) {
            b.append(' ');
        }
        return b.toString();
    }
}
