/*
 * Dialog that lists the invoice templates InvoiceTemplateDao returns for the title argument, after
 * a leading "no template" entry with value -1, and reports the chosen value. Each option is a
 * button whose tag holds its value; a tap stores that value in selectedValue and rebinds the list,
 * so the matching row uses the highlighted layout. The select button confirms only a value of 0 or
 * more and otherwise shows the hint. On confirmation, with the remember switch on, the value may
 * also be written through SettingsStore as the default invoice template id, and the callback
 * receives it after dismissal.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterix.common.sev.types.Category;

import java.util.ArrayList;
import java.util.List;

import app.config.IdRes;
import app.config.LayoutIds;
import app.config.ResourceIds;

import app.db.InvoiceTemplateDao;

import app.database.SettingsStore;

import ui.dialogs.BaseDialogFragment;

public class SelectionDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Value and label pair; an inner class, so creating one needs the dialog instance, as
     * bindViews has.
     */
    public class Option {
        public Option(int v, String l) {
            value = v;
            label = l;
        }

        public int value;
        public String label;
    }

    /**
     * Reads the dialog's selectedValue directly to decide which row is highlighted.
     */
    public class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {
        private final List<Option> options;
        View.OnClickListener clickListener;

        public OptionAdapter(List<Option> options, View.OnClickListener clickListener) {
            this.options = options;
            this.clickListener = clickListener;
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            holder.bind(options.get(position));
        }

        // Type 1 marks the currently selected option
        @Override
        public int getItemViewType(int position) {
            // The null check must come first: comparing with == unboxes selectedValue, which would
            // throw NullPointerException when null. With 7 selected, the row of value 7 gets type
            // 1 and every other row type 0.
            if (selectedValue == null) {
                return 0;
            }

            if (options.get(position).value == selectedValue) {
                return 1;
            }

            return 0;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId;
            switch (viewType) {
                case 0:
                    layoutId = LayoutIds.itemOption;
                    break;

                case 1:
                    layoutId = LayoutIds.itemOptionSelected;
                    break;

                // getItemViewType only returns 0 or 1, so this branch is not reached.
                default:
                    return null;
            }

            View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new OptionViewHolder(v, clickListener);
        }

        @Override
        public int getItemCount() {
            return options.size();
        }
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        public final Button button;
        public Option option;

        /**
         * One listener serves every button; it tells them apart by the tag set in bind, not by the
         * holder.
         */
        public OptionViewHolder(View view, View.OnClickListener listener) {
            super(view);

            button = view.findViewById(IdRes.optionButton);
            if (listener != null) {
                button.setOnClickListener(listener);
            }
        }

        public void bind(Option option) {
            this.option = option;
            button.setText(option.label);
            // The tag holds the boxed value; onItemSelected parses its string form back, so -1
            // returns as -1.
            button.setTag(this.option.value);
        }
    }

    String title;
    /**
     * Null means nothing chosen and highlights no row; it starts from the "default" argument and
     * then follows taps, with -1 for the no-template option.
     */
    Integer selectedValue;

    OptionAdapter adapter;
    Switch rememberSwitch;
    TextView hintText;

    public interface SelectionCallback {
        void onSelected(Integer value);
        void onCancel();
    }

    SelectionCallback listener;

    public SelectionDialog() {
    }

    /**
     * Private: build through newInstance, which also passes false to i2 before showing. Title and
     * default value go into the arguments so a recreated dialog shows the same; the callback is
     * held only in its field and is null after recreation.
     */
    private SelectionDialog(String t, Integer defaultValue, SelectionCallback cb) {
        Bundle args = new Bundle();
        args.putString("title", t);
        args.putSerializable("default", defaultValue);
        setArguments(args);
        listener = cb;
    }

    /**
     * Not cancelable, so back press and outside touches do not close it; only the cancel and
     * select buttons do.
     */
    public static SelectionDialog newInstance(final FragmentActivity activity, String t, Integer defaultValue, final SelectionCallback callback) {
        final SelectionDialog dialog = new SelectionDialog(t, defaultValue, callback);
        dialog.setCancelable(false);
        return (SelectionDialog) BaseDialogFragment.showFragment(dialog, activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        // A null default stays null, so the dialog opens with no row highlighted.
        selectedValue = (Integer) getArguments().getSerializable("default");
    }

    private void showHint() {
        hintText.setVisibility(View.VISIBLE);
    }

    private void hideHint() {
        hintText.setVisibility(View.GONE);
    }

    /**
     * onClick calls this only after checking that selectedValue is 0 or more. The remember switch
     * decides whether the value is also offered to SettingsStore before the dialog closes.
     */
    private void confirmSelection() {
        if (selectedValue == null) {
            dismiss();
            listener.onCancel();
        } else {
            if (rememberSwitch.isChecked()) {
                Integer currentId = SettingsStore.getDefaultInvoiceTemplateId(getContext());
                if (currentId != selectedValue) {
                    SettingsStore.setDefaultInvoiceTemplateId(selectedValue, getContext());
                }
            }

            // The dialog is dismissed before the callback runs, so the callback sees a dialog
            // already closing.
            dismiss();
            if (listener != null)
                listener.onSelected(selectedValue);
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.dialogSelection;
    }

    /**
     * A fixed resource title; the title argument serves only as the template query in bindViews.
     */
    @Override
    protected String getTitleText() {
        return getResources().getString(ResourceIds.selectTemplateTitle);
    }

    /**
     * Rebuilds the option list each time views are bound: first the no-template option with value
     * -1, then one option per Category in the order returned, using its id and name. Two templates
     * with ids 4 and 9 give values -1, 4, 9.
     */
    @Override
    protected void bindViews(View view) {
        view.findViewById(IdRes.cancelButton).setOnClickListener(this);
        view.findViewById(IdRes.selectButton).setOnClickListener(this);

        rememberSwitch = view.findViewById(IdRes.rememberSwitch);
        hintText = view.findViewById(IdRes.footerText);

        RecyclerView recyclerView = view.findViewById(IdRes.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext())); // this creates a vertical layout Manager
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ArrayList<Category> cats = InvoiceTemplateDao.getTemplatesByAgency(title, getContext());
        ArrayList<Option> options = new ArrayList<>(cats.size());

        Option defaultOption = new Option(-1, getResources().getString(ResourceIds.noTemplateOption));
        options.add(0, defaultOption);

        for (int i = 0; i < cats.size(); ++i) {
            Category cat = cats.get(i);
            options.add(new Option(cat.id, cat.name));
        }

        // The adapter is kept in a field so onItemSelected can ask it to rebind.
        recyclerView.setAdapter(adapter = new OptionAdapter(options, (view1) -> onItemSelected(view1)));
    }

    private void onItemSelected(View b) {
        if (b.getTag() != null) {
            // notifyDataSetChanged rebinds every row, so view types are recomputed and the
            // highlight moves to the new value. Picking the no-template option sets -1, which the
            // select button still rejects.
            selectedValue = Integer.parseInt(b.getTag().toString());
            adapter.notifyDataSetChanged();
            hideHint();
        }
    }

    @Override
    protected void populateViews() {

    }

    @Override
    protected void configureWindow() {

    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Only the cancel and select buttons are registered with this listener in bindViews.
        int id = v.getId();

        if (id == IdRes.cancelButton) {
            dismiss();
            if (listener != null)
                listener.onCancel();
        } else if (id == IdRes.selectButton) {
            // Null and -1 both show the hint instead of confirming.
            if ((selectedValue != null) && (selectedValue >= 0)) {
                hideHint();
                confirmSelection();
            } else {
                showHint();
            }
        }
    }
}
