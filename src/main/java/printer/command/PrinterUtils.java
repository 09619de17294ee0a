/*
 * Provides static helpers for building printer output: joining byte arrays, wrapping text into
 * 32-column lines with a right-aligned tail, and turning hex text into bytes. TagParser uses
 * hexToBytes for its hex: lines.
 */
package printer.command;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PrinterUtils {


    /**
     * Sums all the lengths first to size the result, then copies each array in order, so {1,2} and
     * {3} give {1,2,3}. An empty outer array gives an empty result.
     */
    public static byte[] concatBytes(byte[][] bytes) {
        int Byteslen = 0;
        for (int i = 0; i < bytes.length; i++) {
            Byteslen += bytes[i].length;
        }
        byte[] data = new byte[Byteslen];
        int index = 0;
        for (int i = 0; i < bytes.length; i++) {
            byte[] content_ = bytes[i];
            for (int k = 0; k < bytes[i].length; k++) {
                data[index] = content_[k];
                index++;
            }
        }
        for (int i = 0; i < index; i++) {
        }
        return data;
    }

    // Splits text into 32-character lines; the last line carries the right-aligned text.
    public static List<String> wrapLines(String text, String right) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<String> data = new ArrayList<>();
        // The \G lookbehind splits after every 32 characters, so a 70-character text becomes lines
        // of 32, 32 and 6 characters; a text of 32 or fewer characters stays one line.
        String[] lines = text.split("(?<=\\G(.){32})");
        int i = 0;
        int len = lines.length;
        for (String line : lines) {
            String t;
            if (i == len - 1) {
                // If the last line, a space and the right text exceed 32 columns, the line is kept
                // alone and the right text goes on its own line, right-aligned to 32; a
                // 30-character line with "12.50" takes this path.
                if (line.length() + right.length() + 1 > 32) {
                    data.add(line);
                    t = String.format("%32s", right);
                } else {
                    // Pads the line so the result is exactly 32 wide: an 8-character line with a
                    // 5-character right text is padded to width 27, giving 27 + 5.
                    t = String.format("%-" + (32 - right.length()) + "s%s", line, right);
                }
            } else {
                t = line;
            }
            data.add(t);
            i++;
        }
        return data;
    }

    /**
     * Expects an even number of hex digits and turns each pair into one byte, high digit first, so
     * "0a3f" gives 0x0A and 0x3F.
     */
    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0, j = 0; i < len; i += 2, j++) {
            data[j] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

}
