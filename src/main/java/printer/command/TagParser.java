/*
 * Turns a newline-separated tag template into ReceiptItems, one item per line. Most tags become
 * RawBytesItems holding commands from PrinterCommands, and the small and combined size tags become
 * StyledText items. Lines are handled independently apart from the upperCase flag, which [upper]
 * and [/upper] set for later text lines and parse resets at the start. hex: lines become raw bytes
 * through PrinterUtils.hexToBytes, and any other line becomes a TextItem.
 */
package printer.command;

import android.text.TextUtils;

import bluetooth.BluetoothPrinter;
import bluetooth.PrinterCommands;
import printer.model.GroupEntry;
import receipt.PrintItem;
import receipt.RawBytesItem;
import receipt.ReceiptItems;
import receipt.StyledText;
import receipt.TextItem;

public class TagParser {
    /**
     * Upper-casing state carried from line to line within one parse call.
     */
    boolean upperCase;
    /**
     * Supplies the line width and charset for every TextItem built from a text line.
     */
    GroupEntry config;

    public TagParser(GroupEntry config) {
        this.config = config;
    }

    private PrintItem parseTag(String token) {
        if (!TextUtils.isEmpty(token)) {
            switch (token) {
                case "[bold]":
                    return new RawBytesItem(PrinterCommands.getInstance().getBold(true));
                case "[/bold]":
                    return new RawBytesItem(PrinterCommands.getInstance().getBold(false));
                // [small] and its combined forms also set the text size to Normal, whereas [bold]
                // sends only the bold command and leaves the size as it is.
                case "[small]":
                    StyledText st = new StyledText();
                    st.setTextSize(BluetoothPrinter.TextSize.Normal);
                    st.setSmall(true);
                    return st;
                case "[/small]":
                    st = new StyledText();
                    st.setTextSize(BluetoothPrinter.TextSize.Normal);
                    st.setSmall(false);
                    return st;
                case "[big]":
                    return new RawBytesItem(PrinterCommands.getInstance().getTextSize(BluetoothPrinter.TextSize.Double));
                case "[/big]":
                    return new RawBytesItem(PrinterCommands.getInstance().getTextSize(BluetoothPrinter.TextSize.Normal));
                case "[big-bold]":
                case "[bold-big]":
                    st = new StyledText();
                    st.setTextSize(BluetoothPrinter.TextSize.Double);
                    st.setBold(true);
                    return st;
                case "[/big-bold]":
                case "[/bold-big]":
                    st = new StyledText();
                    st.setTextSize(BluetoothPrinter.TextSize.Normal);
                    st.setBold(false);
                    return st;
                case "[bold-small]":
                case "[small-bold]":
                    st = new StyledText();
                    st.setTextSize(BluetoothPrinter.TextSize.Normal);
                    st.setSmall(true);
                    st.setBold(true);
                    return st;
                case "[/bold-small]":
                case "[/small-bold]":
                    st = new StyledText();
                    st.setTextSize(BluetoothPrinter.TextSize.Normal);
                    st.setSmall(false);
                    st.setBold(false);
                    return st;
                case "[left]":
                case "[L]":
                    return new RawBytesItem(PrinterCommands.getInstance().getAlignment(BluetoothPrinter.Alignment.Left));
                case "[right]":
                case "[R]":
                    return new RawBytesItem(PrinterCommands.getInstance().getAlignment(BluetoothPrinter.Alignment.Right));
                case "[center]":
                case "[C]":
                    return new RawBytesItem(PrinterCommands.getInstance().getAlignment(BluetoothPrinter.Alignment.Center));
                case "[upper]":
                    this.upperCase = true;
                    break;
                case "[/upper]":
                    this.upperCase = false;
                    break;
                case "[ul]":
                    return new RawBytesItem(PrinterCommands.getInstance().getUnderline(true));
                case "[/ul]":
                    return new RawBytesItem(PrinterCommands.getInstance().getUnderline(false));
                case "[lf]":
                    return new RawBytesItem(PrinterCommands.getInstance().getLineFeed());
                case "[cut]":
                    // a cut produces no item
                    return null;
                case "[reverse]":
                    return new RawBytesItem(PrinterCommands.getInstance().getInverse(true));
                case "[/reverse]":
                    return new RawBytesItem(PrinterCommands.getInstance().getInverse(false));
                default:
                    if (token.startsWith("hex:")) {
                        // substring(4) removes the "hex:" prefix, so "hex:0a3f" gives the bytes
                        // 0x0A and 0x3F.
                        return new RawBytesItem(PrinterUtils.hexToBytes(token.substring(4)));
                    }

                    String text = this.upperCase ? token.toUpperCase() : token;
                    // Falls back to GBK when config has no charset.
                    return new TextItem(text, this.config.lineWidth, !TextUtils.isEmpty(this.config.charset) ? this.config.charset : "GBK");
            }
        }
        // Reached for empty lines and after [upper] or [/upper], which break out of the switch;
        // parse still adds this empty TextItem, which has no width or charset.
        return new TextItem("", null, null);

    }

    public ReceiptItems parse(String template) {
        ReceiptItems receipt = new ReceiptItems();
        String[] lines = template.split("\n|\n\r|\r\n");
        PrintItem p;
        // Resetting here keeps an [upper] left open by an earlier template from upper-casing this
        // one.
        upperCase = false;
        for (String token : lines) {
            p = parseTag(token);
            // Only [cut] yields null, so it is the one line type that adds no item.
            if (p != null) receipt.add(p);
        }
        return receipt;
    }
}
