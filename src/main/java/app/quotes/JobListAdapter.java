/*
 * Binds DailyTrip entries to reservation rows in a RecyclerView. Each text view is filled from one
 * trip field and hidden when that field is empty, null or not positive. The seats value picks a
 * pair of billing-type and invoice-amount strings. A tap passes the tapped trip's code to
 * onSearchChanged. setItems swaps in a new list, which may be null, and a null list counts as zero
 * rows.
 */
package app.quotes;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.AvailableReservationsCallbacks;
import app.ui.rowbinding.ReservationRowBinding;

import com.pelterix.common.types.DailyTrip;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

public class JobListAdapter extends RecyclerView.Adapter<JobListAdapter.JobViewHolder> {
    private ArrayList<DailyTrip> items;
    private final AvailableReservationsCallbacks clickListener;
    /**
     * Set only in the constructor. It is passed as the second format argument of the invoice
     * amount string.
     */
    private String currencyCode;

    public JobListAdapter(ArrayList<DailyTrip> items, String currencyCode, AvailableReservationsCallbacks listener) {
        this.items = items;
        this.currencyCode = currencyCode;
        clickListener = listener;
    }

    public class JobViewHolder extends RecyclerView.ViewHolder {
        final TextView badgeView;
        final TextView titleView;
        final TextView subtitleView;
        final TextView detailLabelView;
        final TextView detailView;
        final TextView extraLabelView;
        final TextView extraView;
        final TextView distanceView;
        final TextView pickupDistanceView;
        final TextView paymentView;
        final TextView billingTypeView;
        final TextView noteView;
        final TextView invoiceAmountView;
        /**
         * Receives the adapter's clickListener from onCreateViewHolder. It is null when the
         * adapter was built without one.
         */
        protected AvailableReservationsCallbacks listener;

        public JobViewHolder(ReservationRowBinding binding, AvailableReservationsCallbacks listener) {
            super(binding.getRoot());
            this.listener = listener;
            badgeView = binding.reference;
            titleView = binding.service;
            subtitleView = binding.date;
            detailLabelView = binding.srcTime;
            detailView = binding.src;
            extraLabelView = binding.dstTime;
            extraView = binding.dst;
            distanceView = binding.estimatedDistance;
            pickupDistanceView = binding.distanceFromPickup;
            paymentView = binding.payment;
            billingTypeView = binding.billingType;
            invoiceAmountView = binding.invoiceAmount;
            noteView = binding.note;
            if (listener != null) {
                itemView.setOnClickListener(view -> onItemClicked(view));
            }
        }

        private void onItemClicked(View view) {
            int position = getAdapterPosition();
            // Also checks items for null, because setItems accepts a null list.
            if (position == RecyclerView.NO_POSITION || items == null) {
                return;
            }
            listener.onSearchChanged(items.get(position).code);
        }

        /**
         * Every optional view gets its visibility set in both branches. Holders are recycled, so a
         * view left untouched would keep the text or visibility of the trip bound before it.
         */
        public void bind(DailyTrip data, Resources res) {

            // Reference
            int visibility;
            // The badge uses INVISIBLE, not GONE, so it keeps its layout space when there is no
            // note. The other optional views use GONE and collapse.
            if (!TextUtils.isEmpty(data.note)) {
                visibility = View.VISIBLE;
                badgeView.setText("#" + data.note);
            } else {
                visibility = View.INVISIBLE;
            }
            badgeView.setVisibility(visibility);

            // Service
            titleView.setText(data.origin);
            subtitleView.setText(data.getDateText());

            // Time and source address
            if (!TextUtils.isEmpty(data.name)) {
                visibility = View.VISIBLE;
                detailLabelView.setText(data.getTimeOfDay());
                detailView.setText(data.name);
            } else {
                visibility = View.GONE;
            }
            // The label and value share one visibility, so they appear or hide together. The label
            // here comes from getTimeOfDay, while the destination row below uses getTimeText.
            detailLabelView.setVisibility(visibility);
            detailView.setVisibility(visibility);

            // Time and destination address
            if (!TextUtils.isEmpty(data.destination)) {
                visibility = View.VISIBLE;
                String time = data.getTimeText();
                extraLabelView.setText(time);
                extraView.setText(data.destination);
            } else {
                visibility = View.GONE;
            }
            extraView.setVisibility(visibility);
            extraLabelView.setVisibility(visibility);

            // Estimated distance
            if (data.fare != null && data.fare > 0) {
                visibility = View.VISIBLE;
                distanceView.setText(res.getString(R.string.estimated_distance, data.fare));
            } else {
                visibility = View.GONE;
            }
            // Shown only for a non-null fare above 0. A fare of 0 or null hides the line, and a
            // positive fare fills the estimated_distance string.
            distanceView.setVisibility(visibility);

            // distance to pickup
            if (data.tax != null && data.tax > 0) {
                visibility = View.VISIBLE;
                pickupDistanceView.setText(res.getString(R.string.estimated_distence_to_pickup, data.tax));
            } else {
                visibility = View.GONE;
            }
            // Follows the same rule as the fare, using tax and the pickup-distance string.
            pickupDistanceView.setVisibility(visibility);

            // Payment
            if (!TextUtils.isEmpty(data.vehicle)) {
                paymentView.setText(res.getString(R.string.payment_holder, data.vehicle));
                paymentView.setVisibility(View.VISIBLE);
            } else {
                visibility = View.GONE;
                paymentView.setVisibility(visibility);
            }

            // Pricing
            int billingTypeCode = -1;
            int invoiceAmountCode = -1;
            // Seats 1 maps to the fixed strings, 2 to meter and 3 to hourly rate. Any other value
            // leaves both codes at -1.
            switch (data.seats) {
                case 1:
                    billingTypeCode = R.string.billing_type_fixed;
                    invoiceAmountCode = R.string.invoice_amount_fixed;
                    break;
                case 2:
                    billingTypeCode = R.string.billing_type_meter;
                    invoiceAmountCode = R.string.invoice_amount_meter;
                    break;
                case 3:
                    billingTypeCode = R.string.billing_type_hourly_rate;
                    invoiceAmountCode = R.string.invoice_amount_hourly_rate;
                    break;
            }

            // -1 means no case matched, so both pricing views are hidden.
            if (billingTypeCode != -1) {
                visibility = View.VISIBLE;
                billingTypeView.setText(billingTypeCode);
                billingTypeView.setVisibility(visibility);
                // The amount needs a positive price. For example, seats 2 with a price of 25 fills
                // invoice_amount_meter with 25 and the currency code, in that order.
                if (data.price != null && data.price > 0) {
                    invoiceAmountView.setText(res.getString(invoiceAmountCode, data.price, JobListAdapter.this.currencyCode));
                    invoiceAmountView.setVisibility(visibility);
                } else {
                    // The billing type stays visible even when the amount is hidden.
                    visibility = View.GONE;
                    invoiceAmountView.setVisibility(visibility);

                }
            } else {
                visibility = View.GONE;
                billingTypeView.setVisibility(visibility);
                invoiceAmountView.setVisibility(visibility);
            }

            // Note
            if (!TextUtils.isEmpty(data.driver)) {
                visibility = View.VISIBLE;
                // The "Note: " prefix is a literal, not a string resource, and the text comes from
                // data.driver.
                noteView.setText(String.format("Note: %s", data.driver));
            } else {
                visibility = View.GONE;
            }
            noteView.setVisibility(visibility);
        }
    }

    @NonNull
    @Override
    public JobViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new JobViewHolder(ReservationRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false), clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull JobViewHolder holder, int position) {
        DailyTrip item = items.get(position);
        // Resources come from the row's own view, so strings resolve against its context.
        holder.bind(item, holder.itemView.getResources());
    }

    public void setItems(ArrayList<DailyTrip> items) {
        // The new list is kept by reference. notifyDataSetChanged rebinds all rows, since nothing
        // is known about what changed.
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return items != null ? items.size() : 0;
    }

}
