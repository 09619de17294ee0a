package printer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The template parameters of the chosen printer model (GetPrnParams), kept as JSON in the
 * "printer" preferences.
 */
public class PrinterParams implements Cloneable {
    @SerializedName("a")
    public ArrayList<SlotEntry> entries;

    public PrinterParams(ArrayList<SlotEntry> entries) {
        this.entries = entries;
    }

    /**
     * The parameters of the named template, or null when the model has none for it.
     */
    public SlotEntry getEntry(String templateName) {
        if (entries == null || templateName == null) {
            return null;
        }
        for (SlotEntry entry : entries) {
            if (entry != null && templateName.equals(entry.name)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public PrinterParams clone() {
        ArrayList<SlotEntry> copy = null;
        if (entries != null) {
            copy = new ArrayList<>();
            for (SlotEntry entry : entries) {
                copy.add(entry != null ? entry.clone() : null);
            }
        }
        return new PrinterParams(copy);
    }
}
