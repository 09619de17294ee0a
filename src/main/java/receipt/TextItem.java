package receipt;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * A text of one or more lines. Lines longer than the width (characters per line, when given) are
 * wrapped; each line is indented and ends with a line feed. The text is encoded in the printer's
 * charset (ISO-8859-1 when none or an unknown one is given).
 */
public class TextItem extends PrintItem {
    private String text;
    private final Integer width;
    private final String charset;

    public TextItem(String text, Integer width, String charset) {
        this.text = text;
        this.width = width;
        this.charset = charset;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isEmpty() {
        return text == null || text.isEmpty();
    }

    private Charset encoding() {
        try {
            if (charset != null && !charset.isEmpty() && Charset.isSupported(charset)) {
                return Charset.forName(charset);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return Charset.forName("ISO-8859-1");
    }

    @Override
    public ArrayList<byte[]> getCommands() {
        ArrayList<byte[]> commands = new ArrayList<>();
        if (text == null) {
            return commands;
        }
        String pad = spaces(indent);
        int room = (width != null && width > indent) ? width - indent : 0;
        StringBuilder out = new StringBuilder();
        String[] lines = text.split("\r?\n", -1);
        // A text ending with a line feed does not add an empty line after it.
        int count = text.endsWith("\n") && lines.length > 1 ? lines.length - 1 : lines.length;
        for (int i = 0; i < count; i++) {
            String line = lines[i];
            while (room > 0 && line.length() > room) {
                out.append(pad).append(line, 0, room).append('\n');
                line = line.substring(room);
            }
            out.append(pad).append(line).append('\n');
        }
        commands.add(out.toString().getBytes(encoding()));
        return commands;
    }
}
