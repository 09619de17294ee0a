/*
 * Product catalogue entry, filled from JSON or built through the constructor, with its private
 * fields exposed only through getters. SyncPayload hands lists of these to SevInfoDao for storage.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class ProductInfo {

    @SerializedName("a")
    private String productCode;

    @SerializedName("b")
    private String productName;

    @SerializedName("c")
    private String barcode;

    @SerializedName("d")
    private String brand;

    /**
     * Kept as a raw short and returned unchanged by getDecimals.
     */
    @SerializedName("e")
    private short decimals;

    /**
     * Stored as a short flag. isEnabled treats only the value 1 as enabled, so 0, 2 or -1 all read
     * as disabled.
     */
    @SerializedName("f")
    private short enabled;

    @SerializedName("g")
    private String category;

    @SerializedName("h")
    private String unit;

    @SerializedName("i")
    private String notes;

    public ProductInfo(String productCode, String productName, String barcode, String brand, short decimals, short enabled, String category, String unit, String notes) {
        this.productCode = productCode;
        this.productName = productName;
        this.barcode = barcode;
        this.brand = brand;
        this.decimals = decimals;
        this.enabled = enabled;
        this.category = category;
        this.unit = unit;
        this.notes = notes;
    }

    public boolean isEnabled() {
        return enabled == 1;
    }

    /**
     * @return the unit.
     */
    public String getUnit() {
        return unit;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getCategory() {
        return category;
    }

    public String getProductName() {
        return productName;
    }

    public String getBrand() {
        return brand;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getNotes() {
        return notes;
    }

    public short getDecimals() {
        return decimals;
    }
}
