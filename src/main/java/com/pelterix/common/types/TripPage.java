/*
 * One page of Voyage results, with a flag that says whether more pages follow and a total count.
 */
package com.pelterix.common.types;

import java.util.ArrayList;

public class TripPage {
    private ArrayList<Voyage> items;
    private boolean hasMore;
    /**
     * The total is set only in the constructor. Unlike items and hasMore, it has no setter.
     */
    private int total;

    public TripPage(ArrayList<Voyage> items, boolean hasMore, int total) {
        this.items = items;
        this.hasMore = hasMore;
        this.total = total;
    }

    public boolean isHasMore() { return hasMore; }
    public int getTotal() { return total; }
    public ArrayList<Voyage> getItems() { return items; }
    public void setHasMore(boolean hasMore) { this.hasMore = hasMore; }
    public void setItems(ArrayList<Voyage> items) { this.items = items; }
}
