/*
 * Gives typed access to the views of the row_quote_request_my_accepted_offers card: a cancel
 * button, a canceled chip and thirteen text views. inflate builds that card and hands it to bind,
 * while bind can also wrap an existing card; bind is the only caller of the private constructor.
 * Every lookup must succeed before an instance exists, so a returned binding never holds a null
 * view, and a missing view ends in an exception naming its id.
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
 * Every field is final and set once, so a binding stays tied to the one card it was built from and
 * holds no other state.
 */
public final class AcceptedOfferRowBinding implements ViewBinding {
    private final MaterialCardView rootView;
    /**
     * Comes from btn_cancel; canceledChip below comes from lbl_canceled even though that id uses
     * the label prefix.
     */
    public final Button cancelButton;
    public final Chip canceledChip;
    public final TextView clientMessage;
    public final TextView customerCancelFees;
    public final TextView date;
    public final TextView driverCancelFees;
    public final TextView driverPrice;
    public final TextView dst;
    public final TextView dstTime;
    public final TextView estimatedDistance;
    public final TextView reference;
    public final TextView service;
    public final TextView serviceFees;
    public final TextView src;
    public final TextView srcTime;

    /**
     * Only bind calls this, after every lookup returned a view, so no argument is null; the
     * parameter order must match bind's return statement.
     */
    private AcceptedOfferRowBinding(MaterialCardView rootView, Button button, Chip chip, TextView clientMessage, TextView customerCancelFees, TextView date, TextView driverCancelFees, TextView driverPrice, TextView dst, TextView dstTime, TextView estimatedDistance, TextView reference, TextView service, TextView serviceFees, TextView src, TextView srcTime) {
        this.rootView = rootView;
        this.cancelButton = button;
        this.canceledChip = chip;
        this.clientMessage = clientMessage;
        this.customerCancelFees = customerCancelFees;
        this.date = date;
        this.driverCancelFees = driverCancelFees;
        this.driverPrice = driverPrice;
        this.dst = dst;
        this.dstTime = dstTime;
        this.estimatedDistance = estimatedDistance;
        this.reference = reference;
        this.service = service;
        this.serviceFees = serviceFees;
        this.src = src;
        this.srcTime = srcTime;
    }

    /**
     * Finds each required child of rootView by id, nesting each null check so a lookup runs only
     * after the previous view was found. Lookups follow the alphabetical order of the id names,
     * from btn_cancel to lbl_src_time, which decides which id is reported when several are
     * missing.
     */
    public static AcceptedOfferRowBinding bind(View rootView) {
        // i always holds the id being sought, so after a null lookup it still names the missing
        // view for the exception.
        int i = R.id.btn_cancel;
        // The cast throws ClassCastException if the view with this id is not a Button, a failure
        // separate from the missing-view exception.
        Button button_cancel = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_cancel);
        if (button_cancel != null) {
            i = R.id.lbl_canceled;
            Chip chip_canceled = (Chip) ViewBindings.findChildViewById(rootView, R.id.lbl_canceled);
            if (chip_canceled != null) {
                i = R.id.lbl_client_message;
                TextView textView_clientMessage = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_client_message);
                if (textView_clientMessage != null) {
                    i = R.id.lbl_customer_cancel_fees;
                    TextView textView_customerCancelFees = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_customer_cancel_fees);
                    if (textView_customerCancelFees != null) {
                        i = R.id.lbl_date;
                        TextView textView_date = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_date);
                        if (textView_date != null) {
                            i = R.id.lbl_driver_cancel_fees;
                            TextView textView_driverCancelFees = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_driver_cancel_fees);
                            if (textView_driverCancelFees != null) {
                                i = R.id.lbl_driver_price;
                                TextView textView_driverPrice = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_driver_price);
                                if (textView_driverPrice != null) {
                                    i = R.id.lbl_dst;
                                    TextView textView_dst = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_dst);
                                    if (textView_dst != null) {
                                        i = R.id.lbl_dst_time;
                                        TextView textView_dstTime = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_dst_time);
                                        if (textView_dstTime != null) {
                                            i = R.id.lbl_estimated_distance;
                                            TextView textView_estimatedDistance = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_estimated_distance);
                                            if (textView_estimatedDistance != null) {
                                                i = R.id.lbl_reference;
                                                TextView textView_reference = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_reference);
                                                if (textView_reference != null) {
                                                    i = R.id.lbl_service;
                                                    TextView textView_service = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_service);
                                                    if (textView_service != null) {
                                                        i = R.id.lbl_service_fees;
                                                        TextView textView_serviceFees = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_service_fees);
                                                        if (textView_serviceFees != null) {
                                                            i = R.id.lbl_src;
                                                            TextView textView_src = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_src);
                                                            if (textView_src != null) {
                                                                i = R.id.lbl_src_time;
                                                                TextView textView_srcTime = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_src_time);
                                                                if (textView_srcTime != null) {
                                                                    // Reached only when all fifteen lookups succeeded; a
                                                                    // root that is not a MaterialCardView fails this
                                                                    // cast with ClassCastException.
                                                                    return new AcceptedOfferRowBinding((MaterialCardView) rootView, button_cancel, chip_canceled, textView_clientMessage, textView_customerCancelFees, textView_date, textView_driverCancelFees, textView_driverPrice, textView_dst, textView_dstTime, textView_estimatedDistance, textView_reference, textView_service, textView_serviceFees, textView_src, textView_srcTime);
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
                        }
                    }
                }
            }
        }
        // Example: if lbl_date is absent, i was set to R.id.lbl_date just before its lookup, so
        // the message ends with the full resource name of lbl_date and the later ids are never
        // looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    /**
     * viewGroup supplies layout parameters for the new card; attachToParent only decides whether
     * the card is also added to it.
     */
    public static AcceptedOfferRowBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating with false returns the card itself rather than viewGroup, which is the view
        // bind needs.
        View inflate = inflater.inflate(R.layout.row_quote_request_my_accepted_offers, viewGroup, false);
        // viewGroup must be non-null when attachToParent is true, or addView throws.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        // The card is added before binding, so a failing bind still leaves it inside viewGroup.
        return bind(inflate);
    }

    /**
     * Narrows ViewBinding's View return type to MaterialCardView, so callers need no cast.
     */
    @Override 
    public MaterialCardView getRoot() {
        return this.rootView;
    }
}
