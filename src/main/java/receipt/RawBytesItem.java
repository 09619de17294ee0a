/*
 * Passes one byte array through unchanged as the only command, or returns an empty list when the
 * array is null or empty.
 */
package receipt;

import java.util.ArrayList;

/**
 * Printer commands sent as given.
 */
public class RawBytesItem extends PrintItem {
    private final byte[] bytes;

    public RawBytesItem(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public ArrayList<byte[]> getCommands() {
        ArrayList<byte[]> commands = new ArrayList<>();
        if (bytes != null && bytes.length > 0) {
            commands.add(bytes);
        }
        return commands;
    }
}
