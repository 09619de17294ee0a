/*
 * Gives typed access to the views of the row_quote_request_closed card: two status chips and eight
 * text views. Callers get an instance either from inflate, which builds the card from that layout
 * and then calls bind, or from bind on an existing card; bind runs the id lookups and is the only
 * caller of the private constructor. A binding holds no state beyond its final view references,
 * and a missing view stops bind with an exception naming that view's id.
 */
package app.ui.rowbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.pelterix.hyprapro.R;

public final class QuoteClosedRowBinding implements ViewBinding {
    private final MaterialCardView rootView;
    /**
     * attributedChip and expiredChip come from the ids chip_status_attributed and
     * chip_status_expired; both are required, since bind throws if either is absent.
     */
    public final Chip attributedChip;
    public final Chip expiredChip;
    public final TextView customerPrice;
    public final TextView date;
    public final TextView driverPrice;
    public final TextView estimatedDistance;
    public final TextView estimatedPrice;
    public final TextView offerDate;
    public final TextView reference;
    public final TextView service;

    /**
     * Private, so every instance comes from bind with all ten child views non-null.
     */
    private QuoteClosedRowBinding(MaterialCardView rootView, Chip attributedChip, Chip expiredChip, TextView customerPrice, TextView date, TextView driverPrice, TextView estimatedDistance, TextView estimatedPrice, TextView offerDate, TextView reference, TextView service) {
        this.rootView = rootView;
        this.attributedChip = attributedChip;
        this.expiredChip = expiredChip;
        this.customerPrice = customerPrice;
        this.date = date;
        this.driverPrice = driverPrice;
        this.estimatedDistance = estimatedDistance;
        this.estimatedPrice = estimatedPrice;
        this.offerDate = offerDate;
        this.reference = reference;
        this.service = service;
    }

    /**
     * Walks the ids in alphabetical order, the two chip ids first and lbl_service last, nesting
     * each null check so a lookup runs only after every earlier view was found.
     */
    public static QuoteClosedRowBinding bind(View rootView) {
        // i tracks the id under lookup, so its value when control leaves the nest is the first one
        // not found.
        int i = R.id.chip_status_attributed;
        Chip chip_statusAttributed = (Chip) ViewBindings.findChildViewById(rootView, R.id.chip_status_attributed);
        if (chip_statusAttributed != null) {
            i = R.id.chip_status_expired;
            Chip chip_statusExpired = (Chip) ViewBindings.findChildViewById(rootView, R.id.chip_status_expired);
            if (chip_statusExpired != null) {
                i = R.id.lbl_customer_price;
                TextView textView_customerPrice = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_customer_price);
                if (textView_customerPrice != null) {
                    i = R.id.lbl_date;
                    TextView textView_date = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_date);
                    if (textView_date != null) {
                        i = R.id.lbl_driver_price;
                        TextView textView_driverPrice = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_driver_price);
                        if (textView_driverPrice != null) {
                            i = R.id.lbl_estimated_distance;
                            TextView textView_estimatedDistance = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_estimated_distance);
                            if (textView_estimatedDistance != null) {
                                i = R.id.lbl_estimated_price;
                                TextView textView_estimatedPrice = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_estimated_price);
                                if (textView_estimatedPrice != null) {
                                    i = R.id.lbl_offer_date;
                                    TextView textView_offerDate = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_offer_date);
                                    if (textView_offerDate != null) {
                                        i = R.id.lbl_reference;
                                        TextView textView_reference = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_reference);
                                        if (textView_reference != null) {
                                            i = R.id.lbl_service;
                                            TextView textView_service = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_service);
                                            if (textView_service != null) {
                                                // Casting the root to MaterialCardView throws
                                                // ClassCastException if bind is given a view of
                                                // another type, even when all children were found.
                                                return new QuoteClosedRowBinding((MaterialCardView) rootView, chip_statusAttributed, chip_statusExpired, textView_customerPrice, textView_date, textView_driverPrice, textView_estimatedDistance, textView_estimatedPrice, textView_offerDate, textView_reference, textView_service);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: with chip_status_expired missing, i was set to R.id.chip_status_expired just
        // before that lookup, the remaining eight lookups never ran, and getResourceName turns the
        // id into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    /**
     * viewGroup is passed for layout parameters but the card is inflated unattached, so inflate
     * returns the card that bind expects.
     */
    public static QuoteClosedRowBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.row_quote_request_closed, viewGroup, false);
        // Adding happens before bind, so if bind throws, the card is already in viewGroup.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override 
    public MaterialCardView getRoot() {
        return this.rootView;
    }
}
