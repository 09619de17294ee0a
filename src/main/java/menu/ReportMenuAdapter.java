/*
 * Binds each ReportMenuItem of the list to an item_report_menu tile. TileHolder looks up the icon
 * and label views once per inflated view. Each bind fills them and sets a click listener that
 * passes the whole ReportMenuItem, not its id, to onComplete. The list is kept by reference, so
 * changes to it show only after the adapter is notified.
 */
package menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.callbacks.ResultListener;

import com.pelterix.hyprapro.R;

/**
 * Shows dashboard tiles; a tap hands the tile to the listener's onComplete.
 */
public class ReportMenuAdapter extends RecyclerView.Adapter<ReportMenuAdapter.TileHolder> {
    private final ArrayList<ReportMenuItem> items;
    private final ResultListener listener;

    public ReportMenuAdapter(ArrayList<ReportMenuItem> items, ResultListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        ReportMenuItem item = items.get(position);
        holder.label.setText(item.label);
        holder.icon.setImageResource(item.iconRes);
        // Set on every bind because holders are recycled; the lambda captures the item at this
        // position when it is bound.
        holder.itemView.setOnClickListener(v -> listener.onComplete(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        TileHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_icon);
            label = view.findViewById(R.id.lbl_label);
        }
    }
}
