/*
 * A dialog that lists ServiceEntry items as buttons in a vertical RecyclerView and reports the one
 * tapped. The fragment passes itself to the adapter as ResultListener, so a row click reaches
 * onComplete, which dismisses when dismissOnSelect is set and then hands the entry to the
 * ItemSelectionListener. The close button dismisses and reports null, so listeners must accept a
 * null entry. Views are looked up in bindViews before populateViews fills them, following the
 * BaseDialogFragment order.
 */
package ui.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.callbacks.ResultListener;
import app.config.IdRes;
import app.config.LayoutIds;
import app.config.StyleRes;

public class ServiceListFragment extends BaseDialogFragment implements View.OnClickListener, ResultListener {

    RecyclerView recyclerView;

    TextView messageView;
    /**
     * Shown only when non-null and non-empty; otherwise the message view keeps the visibility set
     * in its layout.
     */
    String message;

    String title;

    ArrayList<ServiceEntry> items;

    ItemSelectionListener listener;

    /**
     * Picks the row layout: 2 selects the alternate item layout, any other value the default one.
     */
    int layoutStyle;

    /**
     * When false, a selection leaves the dialog open and only the listener is called.
     */
    boolean dismissOnSelect;

    public interface ItemSelectionListener {
        void onItemPicked(ServiceEntry serviceEntry);
    }

    public static ServiceListFragment newInstance(FragmentActivity activity, String title, String message, ArrayList<ServiceEntry> items, ItemSelectionListener listener) {
        // Always uses layout style 1 and dismissOnSelect true, so rows get the default layout.
        ServiceListFragment fragment = new ServiceListFragment(title, message, items, 1, true, listener);
        fragment.setCancelable(false);
        // showFragment first removes any fragment tagged "dialog", so a new list replaces one
        // already open.
        return (ServiceListFragment) showFragment(fragment, activity);
    }

    /**
     * Used when the system recreates the fragment; title, items and listener stay null, so the
     * list shows no rows.
     */
    public ServiceListFragment() {
        this.layoutStyle = 1;
        this.dismissOnSelect = true;
    }

    private ServiceListFragment(String title, String message, ArrayList<ServiceEntry> items, int layoutStyle, boolean dismissOnSelect, ItemSelectionListener listener) {
        this.title = title;
        this.message = message;
        this.items = items;
        this.listener = listener;
        this.layoutStyle = layoutStyle;
        this.dismissOnSelect = dismissOnSelect;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.serviceListLayout;
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected void populateViews() {
        if (message != null && !message.isEmpty()) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }

        setupRecycler();
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(IdRes.recyclerView);
        messageView = view.findViewById(IdRes.messageView);
        view.findViewById(IdRes.closeButton).setOnClickListener(this);
    }

    @Override
    protected void configureWindow() {
        getDialog().getWindow().setWindowAnimations(StyleRes.dialogAnimationStyle);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.closeButton) {
            // Dismisses before notifying, and passes null to mark that nothing was chosen.
            dismiss();
            ItemSelectionListener listener = this.listener;
            if (listener != null) {
                listener.onItemPicked(null);
            }
        }
    }

    @Override
    public void onComplete(Object result) {
        if (dismissOnSelect) {
            dismiss();
        }
        ItemSelectionListener listener = this.listener;
        if (listener != null) {
            // Results come from row clicks, each of which sends its bound ServiceEntry.
            listener.onItemPicked((ServiceEntry) result);
        }
    }

    @Override
    public void onProgress(int progress, Object data) {
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        Button button;

        public ItemViewHolder(View view) {
            super(view);
            button = view.findViewById(IdRes.itemButton);
        }

        /**
         * A null listener makes the click do nothing.
         */
        private static void dispatchItemClick(ResultListener resultListener, ServiceEntry serviceEntry, View view) {
            if (resultListener != null) {
                resultListener.onComplete(serviceEntry);
            }
        }

        public void bind(final ServiceEntry item, final ResultListener callback) {
            button.setText(item.label);
            // The whole row view gets the click listener, not just the button whose text is set.
            itemView.setOnClickListener(view -> dispatchItemClick(callback, item, view));
        }
    }

    private class ServiceListAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private ArrayList<ServiceEntry> items;
        ResultListener listener;

        public ServiceListAdapter(ArrayList<ServiceEntry> items, ResultListener resultListener) {
            this.items = items;
            this.listener = resultListener;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
            viewHolder.bind(items.get(position), listener);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Uses the outer fragment's layoutStyle field to choose the row layout.
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(layoutStyle == 2 ? LayoutIds.itemLayoutAlt : LayoutIds.itemLayout, viewGroup, false);
            return new ItemViewHolder(inflate);
        }

        @Override
        public int getItemCount() {
            // A null list, as after the no-argument constructor, gives zero rows.
            ArrayList<ServiceEntry> list = items;
            if (list != null) {
                return list.size();
            }
            return 0;
        }
    }

    private void setupRecycler() {
        // Orientation 1 is vertical; false means items are not laid out in reverse.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ServiceListAdapter adapter = new ServiceListAdapter(items, this);
        recyclerView.setAdapter(adapter);
    }
}
