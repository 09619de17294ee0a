/*
 * Shows AddressRecords as cards, with street as the name and city as the description. The adapter
 * holds the list it is given, so updateStops swaps in a new list and redraws every card. Each bind
 * sets the card's click handler to report that card's record to the listener.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.rowbinding.SubscriptionRowBinding;

import com.pelterix.common.types.AddressRecord;

import java.util.ArrayList;

/**
 * Subscription cards: the name, then the description. A tap goes to the listener.
 */
public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {

    public interface SubscriptionClickListener {
        void onSubscriptionClick(AddressRecord record);
    }

    /**
     * The caller's list itself, not a copy; a null list shows no cards.
     */
    private ArrayList<AddressRecord> stops;
    private final SubscriptionClickListener listener;

    public SubscriptionAdapter(ArrayList<AddressRecord> stops, SubscriptionClickListener listener) {
        this.stops = stops;
        this.listener = listener;
    }

    /**
     * Replaces the list and redraws every card, since the change is not tracked item by item.
     */
    public void updateStops(ArrayList<AddressRecord> stops) {
        this.stops = stops;
        notifyDataSetChanged();
    }

    @Override
    public SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; the RecyclerView adds the card itself.
        return new SubscriptionViewHolder(SubscriptionRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(SubscriptionViewHolder holder, int position) {
        final AddressRecord record = stops.get(position);
        // The name shows street and the description shows city.
        holder.binding.name.setText(record.street);
        holder.binding.description.setText(record.city);
        // Set again on every bind, so a recycled card reports its current record rather than the
        // one it showed before.
        holder.binding.getRoot().setOnClickListener(v -> {
            // With no listener, taps do nothing.
            if (listener != null)
                listener.onSubscriptionClick(record);
        });
    }

    @Override
    public int getItemCount() {
        // Zero cards while the list is null.
        return stops == null ? 0 : stops.size();
    }

    /**
     * Holds the row binding so binds reach the name and description views without looking them up.
     */
    static class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        final SubscriptionRowBinding binding;

        SubscriptionViewHolder(SubscriptionRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
