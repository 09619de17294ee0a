/*
 * Turns an inflated row_quote_request_my_offers card into an object whose public fields hold its
 * views. inflate always inflates without attaching, adds the card to the parent itself when asked,
 * then hands it to bind; bind checks that every id in REQUIRED is present before the private
 * constructor looks the same ids up. Field names don't follow the ids: customerName holds
 * lbl_service and routeSummary holds lbl_date, so go by the constructor when changing either side.
 */
package app.ui.rowbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.pelterix.hyprapro.R;

/**
 * Binds row_quote_request_my_offers, a card for an offer the driver has made and can withdraw.
 * Every view is required.
 */
public final class OfferQuoteRowBinding implements ViewBinding {
    /**
     * Holds exactly the 18 ids the constructor reads, one per public field, so passing bind's
     * check means no field is null; add an id here whenever a field is added.
     */
    private static final int[] REQUIRED = {R.id.lbl_reference, R.id.lbl_expires_in, R.id.lbl_service, R.id.lbl_date,
            R.id.lbl_src_time, R.id.lbl_src, R.id.lbl_dst_time, R.id.lbl_dst, R.id.lbl_estimated_distance,
            R.id.lbl_estimated_price, R.id.lbl_customer_price, R.id.lbl_customer_cancel_fees, R.id.lbl_driver_cancel_fees,
            R.id.lbl_client_message, R.id.lbl_driver_price, R.id.lbl_service_fees, R.id.btn_accept, R.id.chip_pending};

    private final MaterialCardView rootView;
    public final TextView title;
    public final TextView expiry;
    public final TextView customerName;
    public final TextView routeSummary;
    public final TextView detailLabel;
    public final TextView detailValue;
    public final TextView secondaryLabel;
    public final TextView secondaryValue;
    public final TextView distance;
    public final TextView estimatedPrice;
    public final TextView customerPrice;
    public final TextView customerCancelFees;
    public final TextView driverCancelFees;
    public final TextView message;
    public final TextView driverQuote;
    public final TextView serviceFees;
    public final Button acceptButton;
    public final Chip pendingBadge;

    /**
     * Only bind calls this, after its check, so each lookup here finds its view.
     */
    private OfferQuoteRowBinding(MaterialCardView rootView) {
        this.rootView = rootView;
        this.title = rootView.findViewById(R.id.lbl_reference);
        this.expiry = rootView.findViewById(R.id.lbl_expires_in);
        this.customerName = rootView.findViewById(R.id.lbl_service);
        this.routeSummary = rootView.findViewById(R.id.lbl_date);
        this.detailLabel = rootView.findViewById(R.id.lbl_src_time);
        this.detailValue = rootView.findViewById(R.id.lbl_src);
        this.secondaryLabel = rootView.findViewById(R.id.lbl_dst_time);
        this.secondaryValue = rootView.findViewById(R.id.lbl_dst);
        this.distance = rootView.findViewById(R.id.lbl_estimated_distance);
        this.estimatedPrice = rootView.findViewById(R.id.lbl_estimated_price);
        this.customerPrice = rootView.findViewById(R.id.lbl_customer_price);
        this.customerCancelFees = rootView.findViewById(R.id.lbl_customer_cancel_fees);
        this.driverCancelFees = rootView.findViewById(R.id.lbl_driver_cancel_fees);
        this.message = rootView.findViewById(R.id.lbl_client_message);
        this.driverQuote = rootView.findViewById(R.id.lbl_driver_price);
        this.serviceFees = rootView.findViewById(R.id.lbl_service_fees);
        this.acceptButton = rootView.findViewById(R.id.btn_accept);
        this.pendingBadge = rootView.findViewById(R.id.chip_pending);
    }

    /** Throws on the first required view that the layout lacks. rootView must be a MaterialCardView. */
    public static OfferQuoteRowBinding bind(View rootView) {
        // A row missing lbl_reference fails with "Missing required view with ID: " followed by
        // getResourceName's package:id/lbl_reference form, and the ids after it are not checked.
        for (int id : REQUIRED) {
            if (ViewBindings.findChildViewById(rootView, id) == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
            }
        }
        // A root that is not a MaterialCardView fails here with ClassCastException, after the id
        // check has passed.
        return new OfferQuoteRowBinding((MaterialCardView) rootView);
    }

    public static OfferQuoteRowBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating with attach set to true would return the parent rather than the card, so the
        // card is added by hand; a null viewGroup with attachToParent true throws at addView.
        View inflate = inflater.inflate(R.layout.row_quote_request_my_offers, viewGroup, false);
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
