/*
 * Receipt description sent by the server: header, body text, footer, copy count, page size,
 * optional location, rotation and QR data, all under one-letter Gson keys. The boxed fields stay
 * null when their key is absent, unlike the primitives, which default to zero.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReceiptInfo extends BaseResponse implements Serializable {
    @SerializedName("a")
    public String code;
    @SerializedName("b")
    public String label;
    @SerializedName("c")
    public long timestamp;
    @SerializedName("d")
    public String reference;
    @SerializedName("e")
    public String terminalName;
    @SerializedName("f")
    public String operatorName;
    @SerializedName("g")
    public int location;
    @SerializedName("h")
    public String header;
    @SerializedName("i")
    public String text;
    @SerializedName("j")
    public String footer;
    @SerializedName("k")
    public int copies;
    @SerializedName("l")
    public int width;
    @SerializedName("m")
    public int height;
    @SerializedName("n")
    public Boolean printEnabled;
    @SerializedName("o")
    public Double latitude;
    @SerializedName("p")
    public Double longitude;
    @SerializedName("q")
    public Integer pageCount;
    @SerializedName("r")
    public Short rotation;
    @SerializedName("s")
    public String footerNote;
    @SerializedName("t")
    public String qrData;
    
    /**
     * Splits on each single space, so two spaces in a row give an empty element; for example, "a
     * b" gives a, empty, b. text must be non-null.
     */
    public String[] splitText() {
        return text.split(" ");
    }
}
