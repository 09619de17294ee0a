/*
 * Stock item from Gson with a sku, quantity, price, weight, name, category, rank, description, min
 * and max stock and a short priority. The keys run from a to l but skip h.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class StockItem {

    @SerializedName("a")
    public String sku;

    @SerializedName("b")
    public int quantity;

    @SerializedName("c")
    public double price;

    @SerializedName("d")
    public double weight;

    @SerializedName("e")
    public String name;

    @SerializedName("f")
    public int category;

    @SerializedName("g")
    public int rank;

    @SerializedName("i")
    public String description;

    @SerializedName("j")
    public int minStock;

    @SerializedName("k")
    public int maxStock;

    @SerializedName("l")
    public short priority;
}
