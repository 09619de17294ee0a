/*
 * Shows one placeholder row with a message in a RecyclerView, in place of an empty list. The
 * message comes from a string resource when the adapter is built, and setMessage can replace it.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterix.hyprapro.R;

public class EmptyStateAdapter extends RecyclerView.Adapter<EmptyStateAdapter.EmptyViewHolder> {
    private String message;

    public EmptyStateAdapter(Context context, int resMessage) {
        this.message = context.getString(resMessage);
    }

    @Override
    public int getItemCount() {
        // There is exactly one row, whatever the message.
        return 1;
    }

    /**
     * Binding does nothing, because the message text is written into the holder when it is
     * created.
     */
    @Override
    public void onBindViewHolder(EmptyViewHolder holder, int position) {

    }

    @NonNull
    @Override
    public EmptyViewHolder onCreateViewHolder(@SuppressWarnings("NullableProblems") ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_empty, parent, false);
        EmptyViewHolder holder = new EmptyViewHolder(view);
        // A null message leaves the layout's own text in place.
        if (message != null)
            holder.bindMessage(message);
        return holder;
    }

    public void setMessage(String message) {
        this.message = message;
        // The stored text reaches the screen only through a holder created after this call, since
        // binding does not copy it.
        notifyDataSetChanged();
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        private final TextView messageView;
        private final View root;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            messageView = itemView.findViewById(R.id.empty_item_message);
        }

        public void bindMessage(final String message) {
            messageView.setText(message);
        }
    }
}
