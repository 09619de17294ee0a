package filters;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps, in text sent to the SEV, only the printable characters of ISO-8859-1 (what receipts
 * print), and drops the separators of the SEV data ('|', ';', '#').
 */
public class TextInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            boolean allowed = (c >= 0x20 && c < 0x7F || c >= 0xA0 && c <= 0xFF) && c != '|' && c != ';' && c != '#';
            if (!allowed && kept == null) {
                kept = new StringBuilder(source.subSequence(start, i));
            } else if (allowed && kept != null) {
                kept.append(c);
            }
        }
        return kept;
    }
}
