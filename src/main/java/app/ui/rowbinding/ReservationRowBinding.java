/*
 * Gives typed access to the thirteen text views of the row_available_reservation card. A binding
 * is made either by inflate, which creates the card and then binds it, or by bind on a card that
 * already exists; only bind calls the private constructor. Because bind checks every lookup before
 * constructing, no field of a returned binding is null, and the instance never changes afterwards.
 * The card itself is available through getRoot.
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

public final class ReservationRowBinding implements ViewBinding {
    private final MaterialCardView rootView;
    public final TextView billingType;
    public final TextView date;
    public final TextView distanceFromPickup;
    public final TextView dst;
    public final TextView dstTime;
    public final TextView estimatedDistance;
    public final TextView invoiceAmount;
    public final TextView note;
    public final TextView payment;
    public final TextView reference;
    public final TextView service;
    public final TextView src;
    public final TextView srcTime;

    /**
     * Private so that bind is the only way in; all thirteen TextView parameters share one type, so
     * the order in bind's call is what ties each view to its field.
     */
    private ReservationRowBinding(MaterialCardView rootView, TextView billingType, TextView date, TextView distanceFromPickup, TextView dst, TextView dstTime, TextView estimatedDistance, TextView invoiceAmount, TextView note, TextView payment, TextView reference, TextView service, TextView src, TextView srcTime) {
        this.rootView = rootView;
        this.billingType = billingType;
        this.date = date;
        this.distanceFromPickup = distanceFromPickup;
        this.dst = dst;
        this.dstTime = dstTime;
        this.estimatedDistance = estimatedDistance;
        this.invoiceAmount = invoiceAmount;
        this.note = note;
        this.payment = payment;
        this.reference = reference;
        this.service = service;
        this.src = src;
        this.srcTime = srcTime;
    }

    /**
     * Searches rootView for each id in alphabetical order of the id names, lbl_billing_type first
     * and lbl_src_time last, and stops at the first id with no view.
     */
    public static ReservationRowBinding bind(View rootView) {
        // i is reassigned before each lookup so the exception below can report exactly which id
        // was not found.
        int i = R.id.lbl_billing_type;
        TextView textView_billingType = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_billing_type);
        if (textView_billingType != null) {
            i = R.id.lbl_date;
            TextView textView_date = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_date);
            if (textView_date != null) {
                i = R.id.lbl_distance_from_pickup;
                // lbl_distance_from_pickup maps to distanceFromPickup; like every other view here
                // it is mandatory, and a layout without it fails at this step.
                TextView textView_distanceFromPickup = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_distance_from_pickup);
                if (textView_distanceFromPickup != null) {
                    i = R.id.lbl_dst;
                    TextView textView_dst = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_dst);
                    if (textView_dst != null) {
                        i = R.id.lbl_dst_time;
                        TextView textView_dstTime = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_dst_time);
                        if (textView_dstTime != null) {
                            i = R.id.lbl_estimated_distance;
                            TextView textView_estimatedDistance = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_estimated_distance);
                            if (textView_estimatedDistance != null) {
                                i = R.id.lbl_invoice_amount;
                                TextView textView_invoiceAmount = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_invoice_amount);
                                if (textView_invoiceAmount != null) {
                                    i = R.id.lbl_note;
                                    TextView textView_note = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_note);
                                    if (textView_note != null) {
                                        i = R.id.lbl_payment;
                                        TextView textView_payment = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_payment);
                                        if (textView_payment != null) {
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
                                                            // Innermost branch, reached only when all thirteen
                                                            // lookups succeeded; the root cast throws
                                                            // ClassCastException if rootView is not a
                                                            // MaterialCardView.
                                                            return new ReservationRowBinding((MaterialCardView) rootView, textView_billingType, textView_date, textView_distanceFromPickup, textView_dst, textView_dstTime, textView_estimatedDistance, textView_invoiceAmount, textView_note, textView_payment, textView_reference, textView_service, textView_src, textView_srcTime);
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
        // Example: if lbl_note is missing, the seven lookups before it succeed, i equals
        // R.id.lbl_note, and the message reports that id's resource name, whatever else is also
        // missing.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    /**
     * Creates a fresh card from row_available_reservation and returns its binding; when
     * attachToParent is true the card is first added to viewGroup.
     */
    public static ReservationRowBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachToParent) {
        // viewGroup provides layout parameters here but attachToRoot is false, so inflate returns
        // the card rather than viewGroup.
        View inflate = inflater.inflate(R.layout.row_available_reservation, viewGroup, false);
        // Done by hand before bind runs, so a bind failure leaves an unbound card already inside
        // viewGroup.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Returns the same card passed to bind, typed as MaterialCardView.
     */
    @Override 
    public MaterialCardView getRoot() {
        return this.rootView;
    }
}
