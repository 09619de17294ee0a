/*
 * Collects, as named constants, the view ids that this package's widgets look up in their inflated
 * layouts, together with the item ids of the invoice detail popup menu.
 */
package com.pelterix.views;

import com.pelterix.hyprapro.R;

/**
 * The views of this package's widget layouts and the invoice detail menu.
 */
public final class ViewIds {
    /**
     * Ids in the landmark and locality address picker layouts; findViewById returns null for any
     * id missing from the layout it searches.
     */
    public static final int modeButton = R.id.mode_button;
    public static final int addressLayout = R.id.address_layout;
    public static final int addressInput = R.id.address_input;
    public static final int locationButton = R.id.location_button;
    public static final int landmarkLayout = R.id.landmark_layout;
    public static final int landmarkInput = R.id.landmark_input;
    public static final int localityAddressLayout = R.id.locality_address_layout;
    public static final int localityAddressInput = R.id.locality_address_input;
    public static final int localityGroup = R.id.locality_group;
    public static final int namedLocalityRadio = R.id.named_locality_radio;
    public static final int anyLocalityRadio = R.id.any_locality_radio;
    /**
     * Text view of one address suggestion row.
     */
    public static final int addressItemText = R.id.address_item_text;
    /**
     * The zone picker's input, and the name and time shown in each zone item.
     */
    public static final int zoneInput = R.id.zone_input;
    public static final int zoneName = R.id.zone_name;
    public static final int zoneTime = R.id.zone_time;
    /**
     * Views of the icon-and-message layout: its image, its text and its two buttons.
     */
    public static final int icon = R.id.icon;
    public static final int message = R.id.message;
    public static final int primaryButton = R.id.primary_button;
    public static final int secondaryButton = R.id.secondary_button;
    /**
     * Views of an invoice detail row, including the stripe view.
     */
    public static final int detailStripe = R.id.detail_stripe;
    public static final int detailCode = R.id.detail_code;
    public static final int detailName = R.id.detail_name;
    public static final int detailQuantity = R.id.detail_quantity;
    public static final int detailAmount = R.id.detail_amount;
    /**
     * Label and value of one invoice summary row.
     */
    public static final int summaryLabel = R.id.summary_label;
    public static final int summaryValue = R.id.summary_value;
    /**
     * Item ids of the invoice detail popup menu, matched against the id of a clicked MenuItem.
     */
    public static final int actionEdit = R.id.action_edit;
    public static final int actionDelete = R.id.action_delete;
    public static final int actionAddChild = R.id.action_add_child;

    private ViewIds() {
    }
}
