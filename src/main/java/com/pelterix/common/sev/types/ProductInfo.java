package com.pelterix.common.sev.types;

import j7.c_2;

/**
 * Set fully in the constructor and exposed only through getters, so it cannot change after it is
 * built.
 */
public class ProductInfo {

    @c_2("a")
    private String productCode;

    @c_2("b")
    private String productName;

    @c_2("c")
    private String barcode;

    @c_2("d")
    private String brand;

    @c_2("e")
    private short decimals;

    @c_2("f")
    private short enabled;

    @c_2("g")
    private String category;

    @c_2("h")
    private String unit;

    @c_2("i")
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

    /**
     * Only exactly 1 counts as enabled. A value of 0, 2 or -1 all read as disabled.
     */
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
