/*
 * Mutable pair of an integer code and a display label for one selectable list row.
 */
package ui.dialogs;

public class ServiceEntry {
    public int code;

    public String label;

    public ServiceEntry(int code, String label) {
        this.code = code;
        this.label = label;
    }

}
