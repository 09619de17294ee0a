/*
 * Turns one code into printer command byte arrays. It sends leading spaces for the indent, then
 * the QR sequence (module size, error correction, stored data, print) when codeSize is positive,
 * or else one CODE128 command, and ends with a line feed. The code text is encoded with the
 * model's charset when Java supports it.
 */
package receipt;

import java.nio.charset.Charset;
import java.util.ArrayList;

import bluetooth.PrinterCommands;
import printer.model.CodeDimensions;

/**
 * A code printed by the printer itself: a QR code (GS ( k) when the model gives a module size,
 * else a CODE128 barcode (GS k).
 */
public class CodeItem extends PrintItem {
    /** GS ( k: print the QR code stored in the symbol area. */
    private static final byte[] QR_PRINT = {(byte) 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};

    private final String code;
    private final String charset;
    private final int codeSize;
    private final int correction;
    private final CodeDimensions dimensions;

    public CodeItem(String code, String charset, int codeSize, int correction, CodeDimensions dimensions) {
        this.code = code;
        this.charset = charset;
        this.codeSize = codeSize;
        this.correction = correction;
        this.dimensions = dimensions;
    }

    public String getCode() {
        return code;
    }

    public int getCodeSize() {
        return codeSize;
    }

    public CodeDimensions getDimensions() {
        return dimensions;
    }

    private byte[] data() {
        try {
            // A null or unsupported charset name, or a failing encode, falls back to ISO-8859-1,
            // where characters it cannot hold become '?'.
            if (charset != null && Charset.isSupported(charset)) {
                return code.getBytes(charset);
            }
        } catch (Exception ignored) {
        }
        return code.getBytes(Charset.forName("ISO-8859-1"));
    }

    @Override
    public ArrayList<byte[]> getCommands() {
        ArrayList<byte[]> commands = new ArrayList<>();
        // No code means no commands at all, not even the indent or the line feed.
        if (code == null || code.isEmpty()) {
            return commands;
        }
        PrinterCommands codes = PrinterCommands.getInstance();
        if (indent > 0) {
            commands.add(spaces(indent).getBytes());
        }
        byte[] data = data();
        if (codeSize > 0) {
            // Out-of-range levels are clamped: -1 gives 48, 2 gives 50 and 7 gives 51.
            commands.add(codes.getQrSize(codeSize));
            // Error correction levels are 48 (L) to 51 (H); 0..3 are taken as L..H.
            commands.add(codes.getQrCorrection(correction < 48 ? 48 + Math.max(0, Math.min(3, correction)) : correction));
            commands.add(codes.buildQrData(data));
            commands.add(QR_PRINT);
        } else {
            // GS k with m 73 (CODE128): the length byte counts the data plus the "{B" prefix that
            // selects code set B, so "ABC" gives 1D 6B 49 05 7B 42 41 42 43. Because the length is
            // a single byte, it fits data of up to 253 bytes.
            byte[] barcode = new byte[4 + data.length + 2];
            barcode[0] = 0x1D;
            barcode[1] = 0x6B;
            barcode[2] = 73;
            barcode[3] = (byte) (data.length + 2);
            barcode[4] = '{';
            barcode[5] = 'B';
            System.arraycopy(data, 0, barcode, 6, data.length);
            commands.add(barcode);
        }
        commands.add(codes.getLineFeed());
        return commands;
    }
}
