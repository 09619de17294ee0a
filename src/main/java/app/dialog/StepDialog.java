/*
 * Dialog showing a list of steps, each with an id, label and status, plus optional title, message,
 * footer, progress bar and close button. Callers create it with newInstance, which first removes
 * any dialog under the tag "dialog", then add steps with addItem and move them on with
 * updateItemStatus. Status 1 shows a row with no icon, 2 and 3 show it with the success or error
 * icon, and 0 or any other value hides it. The setters use views bound in onViewCreated, so they
 * work only once the view exists.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.pelterix.hyprapro.R;

import ui.dialogs.ConfigurableDialog;

public class StepDialog extends ConfigurableDialog {

    public interface StepDialogListener {
        void onCancel();
    }

    /**
     * Status starts at 0, so a new step stays hidden until updateItemStatus gives it 1, 2 or 3;
     * the field is private but the dialog reads and writes it directly.
     */
    public static class Item {
        public Item(int id, String label) {
            this.id = id;
            this.label = label;
            status = 0;
        }

        public int id;
        public String label;
        private int status;
    }

    /**
     * An inner class, so bind can read the dialog's showIndex.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView labelView;
        public final ImageView iconView;

        public Item item;

        public ItemViewHolder(View view) {
            super(view);

            labelView = view.findViewById(R.id.labelText);
            iconView = view.findViewById(R.id.iconView);
        }

        /**
         * With showIndex on, the label reads position plus one over the number of steps with
         * nonzero status: index 1 with three such steps shows "2/3  label". The whole row is then
         * shown or hidden by status.
         */
        public void bind(Item item, int index, int completed) {
            this.item = item;

            if (!showIndex) {
                labelView.setText(item.label);
            } else {
                labelView.setText(String.format("%d/%d  %s", index + 1, completed, this.item.label));
            }
            int icon = 0;
            int visibility = View.GONE;

            switch (this.item.status) {
                case 1:
                    visibility = View.VISIBLE;
                    break;

                case 2:
                    icon = R.drawable.ic_step_success;
                    visibility = View.VISIBLE;
                    break;

                case 3:
                    icon = R.drawable.ic_step_error;
                    visibility = View.VISIBLE;
                    break;
            }

            itemView.setVisibility(visibility);

            if (icon != 0) {
                iconView.setImageResource(icon);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    boolean showIndex = false;
    public StepDialogListener listener;

    RecyclerView itemList;
    TextView titleText;
    TextView messageText;
    ProgressBar progressBar;
    TextView footerText;
    String title;

    ItemAdapter adapter;

    public StepDialog(String title, StepDialogListener listener) {
        super(R.layout.dialog_steps, R.style.StepDialog, R.style.DialogAnimationShowFromBottom);
        this.title = title;
        this.listener = listener;
    }

    public static StepDialog newInstance(FragmentActivity activity, String title, StepDialogListener listener) {
        final FragmentManager fm = activity.getSupportFragmentManager();

        // Called with the same tag that show uses below.
        removePreviousDialog(fm, "dialog");

        StepDialog dialog = new StepDialog(title, listener);
        dialog.show(fm, "dialog");

        return dialog;
    }

    private void onShown(DialogInterface dialog) {
        listener.onCancel();
    }

    /**
     * A null or empty title hides the title view entirely.
     */
    private void updateTitle() {
        if ((title != null) && (!title.isEmpty())) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    /**
     * Needs titleText bound; onViewCreated binds it and then calls this with the title from the
     * constructor.
     */
    public void setTitle(String title) {
        this.title = title;
        updateTitle();
    }

    /**
     * Null or empty text hides the message view instead of showing it blank.
     */
    public void setMessage(String text) {
        if ((text == null) || (text.isEmpty())) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setText(text);
            messageText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty text only makes the button visible and keeps its current label.
     */
    static private void showButton(Button button, String text) {
        button.setVisibility(View.VISIBLE);
        if ((text == null) || (text.isEmpty())) {
            return;
        }

        button.setText(text);
    }

    private void onButtonClicked(View view) {
        dismiss();
    }

    /**
     * The visibility and text change goes through runOnUiThread, while the click listener is set
     * on the calling thread; requireView throws IllegalStateException when no view exists. Each
     * click dismisses the dialog.
     */
    public void setActionButton(String text) {
        final Button button = requireView().findViewById(R.id.closeButton);
        requireActivity().runOnUiThread(() -> showButton(button, text));

        button.setOnClickListener((v) -> onButtonClicked(v));
    }

    /**
     * Like setMessage, needs the views bound in onViewCreated first.
     */
    public void setFooter(String text) {
        // Unlike setMessage there is no empty check, so empty text shows an empty footer.
        footerText.setText(text);
        footerText.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        // INVISIBLE keeps the bar's space in the layout.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Drops every step item, so that the next addItem starts a new list.
     */
    public void reset() {
        // The count is taken before clearing so the removed range matches the old size; the
        // adapter stays attached, so later addItem calls append and notify as usual.
        if (adapter != null) {
            int count = adapter.getItemCount();
            adapter.items.clear();
            adapter.notifyItemRangeRemoved(0, count);
        }
    }

    /**
     * The first call creates the adapter and attaches it to itemList, which needs the view bound;
     * attaching draws the rows, so notify is not consulted then. Later, notify false leaves the
     * new row undrawn until some later notification.
     */
    public void addItem(int id, String label, boolean notify) {
        if (adapter == null) {
            adapter = new ItemAdapter();
            adapter.items.add(new Item(id, label));
            itemList.setAdapter(adapter);
        } else {
            adapter.items.add(new Item(id, label));
            if (notify) {
                adapter.notifyItemInserted(adapter.getItemCount() - 1);
            }
        }
    }

    /**
     * An unknown id leaves all statuses unchanged. Any exception, such as a null adapter before
     * the first addItem, is swallowed, so the call then does nothing.
     */
    public void updateItemStatus(int id, int status, boolean notify) {
        try {
            Item item = adapter.findItemById(id);
            if (item != null) {
                item.status = status;
            }

            if (notify) {
                int index = adapter.indexOfItemId(id);
                // Only this row is rebound, so other rows keep the "n/m" count they showed when
                // last bound.
                adapter.notifyItemChanged(index);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = view.findViewById(R.id.titleText);
        setTitle(title);

        messageText = view.findViewById(R.id.messageText);
        progressBar = view.findViewById(R.id.progressBar);

        itemList = view.findViewById(R.id.recyclerView);
        itemList.setLayoutManager(new LinearLayoutManager(view.getContext())); // this creates a vertical layout Manager

        footerText = view.findViewById(R.id.footerText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // onShown is wired only when a listener exists, since it calls the listener.
        if (listener != null) {
            dialog.setOnShowListener(this::onShown);
        }

        return dialog;
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private final List<Item> items = new ArrayList<>();

        /**
         * Linear search; with duplicate ids the first match wins.
         */
        public Item findItemById(int id) {
            for (int i = 0; i < items.size(); ++i) {
                Item item = items.get(i);
                if (item.id == id) {
                    return item;
                }
            }

            return null;
        }

        /**
         * Returns -1 when no step has the id; with duplicates, the first index.
         */
        public int indexOfItemId(int id) {
            for (int i = 0; i < items.size(); ++i) {
                if (items.get(i).id == id) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Counts every step with a nonzero status, including those at 1.
         */
        public int countCompleted() {
            int completed = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).status != 0) {
                    completed += 1;
                }
            }

            return completed;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // countCompleted rescans all steps for each bind, so binding n rows scans n times n
            // entries.
            holder.bind(items.get(position), position, countCompleted());
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_step, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
