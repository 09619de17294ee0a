/*
 * Gives typed access to the fourteen text views of the row_quote_request_current card. inflate
 * builds that card and passes it to bind; bind can also be called directly on an existing card,
 * and it is the only caller of the private constructor. bind performs every id lookup up front, so
 * a caller holding a binding can use any field without a null check, and a missing view fails
 * early with an exception naming it. getRoot returns the card itself.
 */
package app.ui.rowbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.pelterix.hyprapro.R;

/**
 * All fields are final references fixed at construction; the class keeps no other state and makes
 * no lookups after bind.
 */
public final class QuoteCurrentRowBinding implements ViewBinding {
    private final MaterialCardView rootView;
    public final TextView clientMessage;
    public final TextView customerCancelFees;
    public final TextView customerPrice;
    public final TextView date;
    public final TextView driverCancelFees;
    public final TextView dst;
    public final TextView dstTime;
    public final TextView estimatedDistance;
    public final TextView estimatedPrice;
    public final TextView expiresIn;
    public final TextView reference;
    public final TextView service;
    public final TextView src;
    public final TextView srcTime;

    /**
     * The argument order here must match the call in bind, since every parameter is a TextView and
     * a swap would compile but attach views to the wrong fields.
     */
    private QuoteCurrentRowBinding(MaterialCardView rootView, TextView clientMessage, TextView customerCancelFees, TextView customerPrice, TextView date, TextView driverCancelFees, TextView dst, TextView dstTime, TextView estimatedDistance, TextView estimatedPrice, TextView expiresIn, TextView reference, TextView service, TextView src, TextView srcTime) {
        this.rootView = rootView;
        this.clientMessage = clientMessage;
        this.customerCancelFees = customerCancelFees;
        this.customerPrice = customerPrice;
        this.date = date;
        this.driverCancelFees = driverCancelFees;
        this.dst = dst;
        this.dstTime = dstTime;
        this.estimatedDistance = estimatedDistance;
        this.estimatedPrice = estimatedPrice;
        this.expiresIn = expiresIn;
        this.reference = reference;
        this.service = service;
        this.src = src;
        this.srcTime = srcTime;
    }

    /**
     * Looks up the children in alphabetical id order, from lbl_client_message to lbl_src_time,
     * each lookup nested inside the previous one's null check, and constructs the binding only in
     * the innermost branch.
     */
    public static QuoteCurrentRowBinding bind(View rootView) {
        // Before every lookup i is set to the id about to be sought, so after a failed lookup it
        // still names the view that was missing.
        int i = R.id.lbl_client_message;
        // The cast throws ClassCastException if the view with this id is not a TextView; that
        // failure is separate from the missing-view exception.
        TextView textView_clientMessage = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_client_message);
        if (textView_clientMessage != null) {
            i = R.id.lbl_customer_cancel_fees;
            TextView textView_customerCancelFees = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_customer_cancel_fees);
            if (textView_customerCancelFees != null) {
                i = R.id.lbl_customer_price;
                TextView textView_customerPrice = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_customer_price);
                if (textView_customerPrice != null) {
                    i = R.id.lbl_date;
                    TextView textView_date = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_date);
                    if (textView_date != null) {
                        i = R.id.lbl_driver_cancel_fees;
                        TextView textView_driverCancelFees = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_driver_cancel_fees);
                        if (textView_driverCancelFees != null) {
                            i = R.id.lbl_dst;
                            TextView textView_dst = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_dst);
                            if (textView_dst != null) {
                                i = R.id.lbl_dst_time;
                                TextView textView_dstTime = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_dst_time);
                                if (textView_dstTime != null) {
                                    i = R.id.lbl_estimated_distance;
                                    TextView textView_estimatedDistance = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_estimated_distance);
                                    if (textView_estimatedDistance != null) {
                                        i = R.id.lbl_estimated_price;
                                        TextView textView_estimatedPrice = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_estimated_price);
                                        if (textView_estimatedPrice != null) {
                                            i = R.id.lbl_expires_in;
                                            TextView textView_expiresIn = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_expires_in);
                                            if (textView_expiresIn != null) {
                                                i = R.id.lbl_reference;
                                                TextView textView_reference = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_reference);
                                                if (textView_reference != null) {
                                                    i = R.id.lbl_service;
                                                    TextView textView_service = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_service);
                                                    if (textView_service != null) {
                                                        i = R.id.lbl_src;
                                                        TextView textView_src = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_src);
                                                        if (textView_src != null) {
                                                            i = R.id.lbl_src_time;
                                                            TextView textView_srcTime = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_src_time);
                                                            if (textView_srcTime != null) {
                                                                // Only reached once all fourteen children were
                                                                // found; casting rootView to MaterialCardView fails
                                                                // with ClassCastException for any other root type.
                                                                return new QuoteCurrentRowBinding((MaterialCardView) rootView, textView_clientMessage, textView_customerCancelFees, textView_customerPrice, textView_date, textView_driverCancelFees, textView_dst, textView_dstTime, textView_estimatedDistance, textView_estimatedPrice, textView_expiresIn, textView_reference, textView_service, textView_src, textView_srcTime);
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
        // Example: if lbl_expires_in is absent, the nine lookups before it succeed, i holds
        // R.id.lbl_expires_in, and the message ends with that id's full resource name;
        // lbl_reference and the rest are never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    /**
     * Builds a new card from row_quote_request_current and binds it, adding it to viewGroup first
     * when attachToParent is true.
     */
    public static QuoteCurrentRowBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating with attachToRoot false makes inflate return the new card instead of
        // viewGroup, which is the view bind must receive.
        View inflate = inflater.inflate(R.layout.row_quote_request_current, viewGroup, false);
        // viewGroup must be non-null in this branch, or addView throws NullPointerException.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * The return type is narrowed from View to MaterialCardView, letting callers use card-specific
     * methods directly.
     */
    @Override 
    public MaterialCardView getRoot() {
        return this.rootView;
    }
}
