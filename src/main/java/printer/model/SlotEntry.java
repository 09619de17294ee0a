/*
 * Holds a template name and three CodeDimensions under JSON keys a to d. Clone gives a deep copy,
 * so an entry copied by PrinterParams.clone can be changed without touching the original.
 */
package printer.model;

import com.google.gson.annotations.SerializedName;

/**
 * The parameters of one print template (by name) for a printer model: the sizes of its codes.
 */
public class SlotEntry implements Cloneable {
    @SerializedName("a")
    public String name;

    @SerializedName("b")
    public CodeDimensions primaryStyle;

    @SerializedName("c")
    public CodeDimensions alternateStyle;

    @SerializedName("d")
    public CodeDimensions dimensions;

    @Override
    public SlotEntry clone() {
        try {
            // super.clone shares the three CodeDimensions; each is then replaced by its own clone,
            // and null stays null.
            SlotEntry copy = (SlotEntry) super.clone();
            copy.primaryStyle = primaryStyle != null ? primaryStyle.clone() : null;
            copy.alternateStyle = alternateStyle != null ? alternateStyle.clone() : null;
            copy.dimensions = dimensions != null ? dimensions.clone() : null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
