package com.pelterix.common.types;

/**
 * Plain holder; nothing keeps quantity within minStock and maxStock. The annotation letters skip
 * h.
 */
public class StockItem {

    @j7.c_2("a")
    public String sku;

    @j7.c_2("b")
    public int quantity;

    @j7.c_2("c")
    public double price;

    @j7.c_2("d")
    public double weight;

    @j7.c_2("e")
    public String name;

    @j7.c_2("f")
    public int category;

    @j7.c_2("g")
    public int rank;

    @j7.c_2("i")
    public String description;

    @j7.c_2("j")
    public int minStock;

    @j7.c_2("k")
    public int maxStock;

    @j7.c_2("l")
    public short priority;
}
