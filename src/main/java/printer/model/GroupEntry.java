package printer.model;

import com.google.gson.annotations.SerializedName;

/**
 * A printer model as the server lists it (GetPrns) and as the "printer" preferences keep it, in
 * JSON. initCode and endCode are hex strings sent before and after each job.
 */
public class GroupEntry implements Cloneable {
    @SerializedName("a")
    public String id;

    @SerializedName("b")
    public String name;

    @SerializedName("c")
    public String charset;

    @SerializedName("d")
    public int codeSize;

    @SerializedName("e")
    public int codeCorrection;

    @SerializedName("f")
    public Integer lineWidth;

    @SerializedName("g")
    public String initCode;

    @SerializedName("h")
    public String endCode;

    @SerializedName("i")
    public boolean cutter;

    public boolean hasCutter() {
        return cutter;
    }

    @Override
    public GroupEntry clone() {
        try {
            return (GroupEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
