/*
 * Lists RouteStop entries in a RecyclerView. The list is read once from Itinerary.loadOtherAmounts
 * when the adapter is built, and amounts are formatted with the locale of the stored login
 * response. Each row is filled by BeneficiaryViewHolder.bind. It shows a detail panel only when
 * the entry's sequence is 1, and resolves the payment and seat labels through the itinerary. Row
 * clicks reach the optional listener set with setClickListener, together with the row's adapter
 * position.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.LoginPrefs;

import com.pelterix.common.types.RouteStop;
import com.pelterix.hyprapro.R;

import perception.Itinerary;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BeneficiaryAdapter extends RecyclerView.Adapter<BeneficiaryAdapter.BeneficiaryViewHolder> {
    private final Locale locale;
    private ArrayList<RouteStop> items;
    private Itinerary owner;
    private OnItemClickListener listener;

    public BeneficiaryAdapter(Context context, Itinerary owner) {
        this.owner = owner;
        // The adapter keeps the list returned here; later changes reach the rows only through this
        // same list object.
        this.items = owner.loadOtherAmounts();
        // getLoginResponse is dereferenced directly, so a stored login must exist before this
        // adapter is built.
        this.locale = LoginPrefs.getInstance(context).getLoginResponse().getLocale(context);
    }

    public RouteStop getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BeneficiaryViewHolder holder, int position) {
        holder.bind(items.get(position), owner, locale);
    }

    @Override
    public BeneficiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_beneficiary, parent, false);
        return new BeneficiaryViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share a single layout, so every position reports view type 0.
        return 0;
    }

    public void setClickListener(final OnItemClickListener callback) {
        listener = callback;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
    // inner class to hold the references to our components
    public class BeneficiaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView presentView;
        TextView paymentView;
        TextView seatView;
        TextView seatCountView;
        TextView extraAmountView;
        View panel;
        ImageView photoView;

        public BeneficiaryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.lbl_name);
            presentView = itemView.findViewById(R.id.lbl_present);
            paymentView = itemView.findViewById(R.id.lbl_payment);
            seatView = itemView.findViewById(R.id.lbl_fauteuil);
            seatCountView = itemView.findViewById(R.id.lbl_nbr_places);
            extraAmountView = itemView.findViewById(R.id.lbl_autre_montant);
            photoView = itemView.findViewById(R.id.img);
            panel = itemView.findViewById(R.id.pnl);

            itemView.setOnClickListener(this);
        }

        public void bind(final RouteStop data, final Itinerary itinerary, final Locale locale) {
            nameView.setText(data.name);
            // A sequence of 1 is shown as "yes" and also selects the detailed layout below.
            presentView.setText(data.sequence == 1 ? R.string.yes : R.string.no);
            if (data.sequence == 1) {
                panel.setVisibility(View.VISIBLE);
                // When the stop carries no name, the label falls back to the itinerary's detail
                // item for currentStopId, shown through its toString.
                String payment = data.getCurrentStopName();
                if (payment == null)
                    payment = itinerary.findDetailItem(data.currentStopId).toString();
                paymentView.setText(payment);
                // startId selects the seat type from the itinerary, and endId is shown as a plain
                // number, so an endId of 3 displays "3".
                seatView.setText(itinerary.getTypeItem(data.startId).toString());
                seatCountView.setText(Integer.toString(data.endId));
                photoView.setImageResource(R.drawable.ic_person_disabled_24dp);
                // The extra amount appears only when the current stop is enabled. distance is
                // formatted as currency for the login locale, so 12.5 under a French locale reads
                // "12,50 €".
                if (data.isStopEnabled(data.currentStopId)) {
                    NumberFormat cf = NumberFormat.getCurrencyInstance(locale);
                    extraAmountView.setText(cf.format(data.distance));
                    extraAmountView.setVisibility(View.VISIBLE);
                } else
                    extraAmountView.setVisibility(View.GONE);
            } else {
                // Entries with other sequence values hide the detail panel and show the regular
                // person icon with an overlay tint mode.
                panel.setVisibility(View.GONE);
                photoView.setImageResource(R.drawable.ic_person_24dp);
                photoView.setImageTintMode(PorterDuff.Mode.OVERLAY);
            }
        }

        @Override
        public void onClick(View v) {
            // The position check skips clicks that arrive while the holder is not bound to a row,
            // such as during removal animations.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onItemClick(getAdapterPosition(), v);
        }
    }
}
