/*
 * Builds a style change as one command per setting, each taken from the PrinterCommands singleton.
 * Alignment, size and left margin are sent only when set. Bold, underline and font are sent every
 * time, so an item meant only to change alignment also switches bold and underline off and selects
 * font 1 unless they were set.
 */
package receipt;

import java.util.ArrayList;

import bluetooth.BluetoothPrinter;
import bluetooth.PrinterCommands;

/**
 * A change of text style for the lines that follow: alignment and size when set, bold, underline
 * and font always, left margin when set.
 */
public class StyledText extends PrintItem {
    private BluetoothPrinter.Alignment alignment;
    private BluetoothPrinter.TextSize textSize;
    private boolean bold;
    private boolean underline;
    private boolean smallFont;
    /**
     * Null until setLeftMargin is called, and then no margin command is sent.
     */
    private Integer leftMargin;

    public BluetoothPrinter.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(BluetoothPrinter.Alignment alignment) {
        this.alignment = alignment;
    }

    public BluetoothPrinter.TextSize getTextSize() {
        return textSize;
    }

    public void setTextSize(BluetoothPrinter.TextSize textSize) {
        this.textSize = textSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isSmallFont() {
        return smallFont;
    }

    public void setSmallFont(boolean smallFont) {
        this.smallFont = smallFont;
    }

    /**
     * Same as setSmallFont.
     */
    public void setSmall(boolean small) {
        setSmallFont(small);
    }

    /**
     * Gives 0 while unset, though in that case getCommands sends no margin command at all.
     */
    public int getLeftMargin() {
        return leftMargin != null ? leftMargin : 0;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    @Override
    public ArrayList<byte[]> getCommands() {
        PrinterCommands codes = PrinterCommands.getInstance();
        ArrayList<byte[]> commands = new ArrayList<>();
        if (alignment != null) {
            commands.add(codes.getAlignment(alignment));
        }
        if (textSize != null) {
            commands.add(codes.getTextSize(textSize));
        }
        // Always sent, false included, so each StyledText resets whatever bold and underline an
        // earlier item set.
        commands.add(codes.getBold(bold));
        commands.add(codes.getUnderline(underline));
        // Font 2 for small text, font 1 otherwise.
        commands.add(smallFont ? codes.getFont2() : codes.getFont1());
        if (leftMargin != null) {
            commands.add(codes.getLeftMargin(leftMargin));
        }
        return commands;
    }
}
