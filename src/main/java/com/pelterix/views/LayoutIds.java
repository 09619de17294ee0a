package com.pelterix.views;

import com.pelterix.hyprapro.R;

/**
 * The layouts of the zone picker and the icon-and-message view.
 */
public final class LayoutIds {
    public static final int zonePicker = R.layout.view_zone_picker;
    public static final int zoneItem = R.layout.item_zone;
    public static final int iconAndMessage = R.layout.view_icon_and_message;

    private LayoutIds() {
    }
}
