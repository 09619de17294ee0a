/*
 * Outcome of a print call: success keeps the open printer and no messages, failure keeps messages
 * and a null printer.
 */
package app.core;

import bluetooth.BasePrinter;

public class PrintResult {
    private BasePrinter printer;
    private String[] messages;

    public PrintResult(BasePrinter printer) {
        this.printer = printer;
        this.messages = null;
    }

    public PrintResult(String message) {
        this.printer = null;
        this.messages = new String[] { message };
    }

    public PrintResult(String[] messages) {
        this.printer = null;
        this.messages = messages;
    }
}
