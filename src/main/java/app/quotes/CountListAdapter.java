/*
 * Shows a list of StatusResult rows in a RecyclerView, each with a label from getMessage and a
 * count in parentheses from getDetail. A tap on a row passes the StatusResult at that row's
 * position to the click listener. setCounts writes four values into the first four list entries by
 * index and then redraws every row. The list is held by reference, so updates change the caller's
 * list.
 */
package app.quotes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.CountClickListener;
import app.model.StatusResult;
import app.ui.rowbinding.QuoteCategoryRowBinding;

import java.util.List;

public class CountListAdapter extends RecyclerView.Adapter<CountListAdapter.CountViewHolder> {
    private CountClickListener clickListener;
    private final List<StatusResult> counts;

    /**
     * The list is stored as given, not copied. The listener may be null, and then rows get no
     * click handler.
     */
    public CountListAdapter(List<StatusResult> counts, CountClickListener clickListener) {
        this.counts = counts;
        this.clickListener = clickListener;
    }

    public class CountViewHolder extends RecyclerView.ViewHolder {
        final TextView labelView;
        final TextView countView;

        public CountViewHolder(QuoteCategoryRowBinding binding) {
            super(binding.getRoot());
            labelView = binding.category;
            countView = binding.count;
            if (clickListener != null) {
                itemView.setOnClickListener(view -> onItemClicked(view));
            }
        }

        private void onItemClicked(View view) {
            // NO_POSITION means the holder is not bound to a current adapter position, for example
            // while a row is being removed, so the click is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            clickListener.onCountClicked( counts.get(position));
        }

        public void bind(StatusResult counter) {
            labelView.setText(counter.getMessage() );
            // A null detail shows "(-)". A detail of 7 shows "(7)".
            if (counter.getDetail() != null)
                countView.setText(String.format("(%d)", counter.getDetail()));
            else
                countView.setText("(-)");
        }
    }

    @NonNull
    @Override
    public CountViewHolder onCreateViewHolder(@NonNull android.view.ViewGroup parent, int viewType) {
        return new CountViewHolder(QuoteCategoryRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CountViewHolder holder, int position) {
        holder.bind(counts.get(position));
    }

    /**
     * The order is fixed: index 0 is available, 1 assigned, 2 driving and 3 complete. A list with
     * fewer than four entries throws IndexOutOfBoundsException. Null arguments go straight to
     * setDetail.
     */
    public void setCounts(Integer available, Integer assigned, Integer driving, Integer complete) {
        counts.get(0).setDetail(available);
        counts.get(1).setDetail(assigned);
        counts.get(2).setDetail(driving);
        counts.get(3).setDetail(complete);
        // Rebinds every row, because any of the four entries may have changed.
        notifyDataSetChanged();
    }



    @Override
    public int getItemCount() {
        return counts.size();
    }
}
