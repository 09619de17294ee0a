/*
 * Turns a newline-separated tag template into a ReceiptItems list. It keeps at most one open item
 * in current, which is added to the receipt when an item of a different kind starts. Style tags
 * change the open StyledText, [lf] opens a TextItem that holds a newline, and every other line
 * becomes a TextItem that is added at once, upper-cased while [upper] is in effect. build feeds
 * the template to applyTag line by line and adds the last open item at the end.
 */
package printer.command;

import android.text.TextUtils;

import bluetooth.BluetoothPrinter;
import printer.model.GroupEntry;
import receipt.PrintItem;
import receipt.ReceiptItems;
import receipt.StyledText;
import receipt.TextItem;

/**
 * Builds receipt items in which consecutive style tags merge into one style item and each text
 * line follows as its own item. Unlike TagParser, it drops [cut], [reverse] and hex: lines.
 */
public class ReceiptBuilder {

    /**
     * The last TextItem made; applyTag compares it with current by identity to tell whether an
     * [lf] item is open.
     */
    TextItem currentText;
    /**
     * The StyledText that tags change; a new one replaces it whenever a style tag arrives while it
     * is not the open item, so each run of consecutive style tags shares one StyledText.
     */
    StyledText currentStyle;
    /**
     * The list being filled; build replaces it at the start of each call, so a receipt returned
     * earlier is not changed by a later build.
     */
    ReceiptItems receipt;
    GroupEntry config;
    /**
     * The item still being built and not yet added to the receipt; it is null when nothing is
     * open, either at the start or right after a text line.
     */
    PrintItem current;
    /**
     * Set by [upper] and cleared by [/upper] or by build; it affects only plain text lines.
     */
    boolean upperCase;

    /**
     * config must not be null, because its lineWidth and charset size every TextItem. current
     * starts as null, so the first style tag still creates its own StyledText rather than reusing
     * the one made here.
     */
    public ReceiptBuilder(GroupEntry config) {
        this.config = config;
        receipt = new ReceiptItems();
        current = null;
        currentStyle = new StyledText();
        currentText = new TextItem(null, config.lineWidth, config.charset);
    }

    // Style tags flush the current item and start a new style item unless one is already open.
    private void applyTag(String token) {
        // Empty lines match no case and add nothing, so blank template lines leave the open item
        // and the receipt unchanged.
        if (!TextUtils.isEmpty(token)) {
            switch (token) {
                case "[bold]":
                    // Given "[bold]" then "[center]", the first tag adds any open item and opens a
                    // new StyledText, and the second finds it open and only sets its alignment,
                    // giving one style item with both settings.
                    if (current != currentStyle) {
                        if (current != null) receipt.add(current);
                        current = currentStyle = new StyledText();
                    }
                    currentStyle.setBold(true);
                    return;
                case "[/bold]":
                    if (current != currentStyle) {
                        if (current != null) receipt.add(current);
                        current = currentStyle = new StyledText();
                    }
                    currentStyle.setBold(false);
                    return;
                case "[small]":
                    if (current != currentStyle) {
                        if (current != null) receipt.add(current);
                        current = currentStyle = new StyledText();
                    }
                    currentStyle.setSmall(true);
                    return;
                case "[/small]":
                    if (current != currentStyle) {
                        if (current != null) receipt.add(current);
                        current = currentStyle = new StyledText();
                    }
                    currentStyle.setSmall(false);
                    return;
                case "[big]":
                    if (current != currentStyle) {
                        if (current != null) receipt.add(current);
                        current = currentStyle = new StyledText();
                    }
                    currentStyle.setTextSize(BluetoothPrinter.TextSize.Double);
                    return;
                // Closing tags set the property to a fixed value (Normal size, false) rather than
                // restoring the value that was in effect before the opening tag.
                case "[/big]":
                    if (current != currentStyle) {
                        if (current != null) receipt.add(current);
                        current = currentStyle = new StyledText();
                    }
                    currentStyle.setTextSize(BluetoothPrinter.TextSize.Normal);
                    return;
                case "[big-bold]":
                case "[bold-big]":
                    if (current != currentStyle) {
                        if (current != null) receipt.add(current);
                        current = currentStyle = new StyledText();
                    }
                    currentStyle.setBold(true);
                    currentStyle.setTextSize(BluetoothPrinter.TextSize.Double);
                    return;
                case "[/big-bold]":
                case "[/bold-big]":
                    if (current != currentStyle) {
                        if (current != null) receipt.add(current);
                        current = currentStyle = new StyledText();
                    }
                    currentStyle.setBold(false);
                    currentStyle.setTextSize(BluetoothPrinter.TextSize.Normal);
                    return;
                case "[bold-small]":
                case "[small-bold]":
                    if (current != currentStyle) {
                        if (current != null) receipt.add(current);
                        current = currentStyle = new StyledText();
                    }
                    currentStyle.setSmall(true);
                    currentStyle.setBold(true);
                    return;
                case "[/bold-small]":
                case "[/small-bold]":
                    if (current != currentStyle) {
                        if (current != null) receipt.add(current);
                        current = currentStyle = new StyledText();
                    }
                    currentStyle.setSmall(false);
                    currentStyle.setBold(false);
                    return;
                // Alignment tags follow the same merge rule, so an alignment and a size change on
                // adjacent lines land in the same style item.
                case "[left]":
                case "[L]":
                    if (current != currentStyle) {
                        if (current != null) receipt.add(current);
                        current = currentStyle = new StyledText();
                    }
                    currentStyle.setAlignment(BluetoothPrinter.Alignment.Left);
                    return;
                case "[right]":
                case "[R]":
                    if (current != currentStyle) {
                        if (current != null) receipt.add(current);
                        current = currentStyle = new StyledText();
                    }
                    currentStyle.setAlignment(BluetoothPrinter.Alignment.Right);
                    return;
                case "[center]":
                case "[C]":
                    if (current != currentStyle) {
                        if (current != null) receipt.add(current);
                        current = currentStyle = new StyledText();
                    }
                    currentStyle.setAlignment(BluetoothPrinter.Alignment.Center);
                    return;
                // [upper] leaves current untouched, so a style item that is open stays open across
                // it and keeps merging later style tags.
                case "[upper]":
                    this.upperCase = true;
                    break;
                case "[/upper]":
                    this.upperCase = false;
                    break;
                case "[ul]":
                    if (current != currentStyle) {
                        if (current != null) receipt.add(current);
                        current = currentStyle = new StyledText();
                    }
                    currentStyle.setUnderline(true);
                    return;
                case "[/ul]":
                    if (current != currentStyle) {
                        if (current != null) receipt.add(current);
                        current = currentStyle = new StyledText();
                    }
                    currentStyle.setUnderline(false);
                    return;
                case "[cut]":
                case "[reverse]":
                case "[/reverse]":
                    return;
                // Each [lf] adds whatever is open and opens a new newline TextItem, so three [lf]
                // lines in a row give three separate newline items.
                case "[lf]":
                    if (current != currentText) {
                        if (current != null) receipt.add(current);
                        current = currentText = new TextItem("\n", config.lineWidth, config.charset);
                        return;
                    }
                    receipt.add(current);
                    current = currentText = new TextItem("\n", config.lineWidth, config.charset);
                    return;
                default:
                    if (token.startsWith("hex:")) {
                        return;
                    }
                    // A text line first adds any open item so that items keep template order; the
                    // text item itself is added at once and never becomes current, so a following
                    // style tag opens a new StyledText.
                    if (current != null) {
                        receipt.add(current);
                        current = null;
                    }
                    currentText = new TextItem(this.upperCase ? token.toUpperCase() : token, this.config.lineWidth, this.config.charset);
                    receipt.add(currentText);
            }
        }
    }

    /**
     * Starts a fresh receipt, drops any open item and resets upper-casing. The current style from
     * a previous call is not reset.
     */
    public ReceiptItems build(String template) {
        // Splits at \n or \r\n line ends, giving one tag or text line per element; split drops
        // trailing empty elements, and applyTag skips inner empty ones.
        String[] lines = template.split("\n|\n\r|\r\n");
        upperCase = false;
        current = null;
        receipt = new ReceiptItems();
        for (String line : lines) {
            applyTag(line);
        }
        // Adds the last open style or [lf] item, which nothing else would add once the loop ends.
        if (current != null) {
            receipt.add(current);
        }

        return receipt;
    }
}
