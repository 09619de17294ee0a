/*
 * Lists RoomOption entries as rows with a title, an optional subtitle and a check icon, and keeps
 * one selected position as the only selection state. A tap stores the tapped row's adapter
 * position and asks for the old and new rows to be rebound. onBindViewHolder then shows the check
 * only on the row whose position matches, and getSelected reads that same position back out of the
 * list.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelterix.common.types.RoomOption;

import java.util.ArrayList;

import res.IdResources;
import res.LayoutResources;

/**
 * The professions of the registration, one row each (its name and description); a tap selects a
 * row, whose check icon then shows.
 */
public class ProfessionAdapter extends RecyclerView.Adapter<ProfessionAdapter.Holder> {

    private final ArrayList<RoomOption> items;
    /**
     * -1 means nothing has been picked yet, and getSelected returns null while the value stays
     * negative.
     */
    private int selectedPosition = -1;

    public ProfessionAdapter(ArrayList<RoomOption> items) {
        // The list is held by reference, and selectedPosition is an index into it.
        this.items = items;
    }

    /** The selected profession, or null. */
    public RoomOption getSelected() {
        return selectedPosition >= 0 ? items.get(selectedPosition) : null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(LayoutResources.optionItem, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int previous = selectedPosition;
            // The position is read at click time rather than at creation time, because a recycled
            // holder may show a different row by then.
            selectedPosition = holder.getAdapterPosition();
            // Both rows are rebound so the old one hides its check and the new one shows it.
            // Selection lives only in the field, so recycled holders pick it up at bind time.
            notifyItemChanged(previous);
            notifyItemChanged(selectedPosition);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RoomOption item = items.get(position);
        holder.title.setText(item.code);
        holder.subtitle.setText(item.label);
        // A null, empty or whitespace-only label hides the subtitle instead of leaving a blank
        // line under the title.
        holder.subtitle.setVisibility(item.label == null || item.label.trim().isEmpty() ? View.GONE : View.VISIBLE);
        holder.check.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final View check;

        Holder(View view) {
            super(view);
            title = view.findViewById(IdResources.optionTitle);
            subtitle = view.findViewById(IdResources.optionSubtitle);
            check = view.findViewById(IdResources.optionCheckIcon);
        }
    }
}
