/*
 * Kept under the one-letter JSON keys a, b and c. Clone copies the three int fields, which is a
 * full copy, so SlotEntry.clone can call it for each of its dimensions.
 */
package printer.model;

import com.google.gson.annotations.SerializedName;

/**
 * Size and margin of a printed code (QR), in dots.
 */
public class CodeDimensions implements Cloneable {
    @SerializedName("a")
    public int margin;

    @SerializedName("b")
    public int width;

    @SerializedName("c")
    public int height;

    @Override
    public CodeDimensions clone() {
        try {
            return (CodeDimensions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
