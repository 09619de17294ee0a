/*
 * A vertical RecyclerView lists an invoice's detail products, placing each root product directly
 * before its children, drawing a divider between rows and offering a long-press popup of edit,
 * delete and add-child actions. setItems stores the invoice id and passes the sortByParent
 * ordering to one adapter, which is created once and refilled on later calls. Every row holder
 * writes the shared selectedPosition on click or long press. A click sends the product to the
 * ResultListener through onComplete. A long press builds the menu from template permissions, and
 * onMenuItemClick reports the chosen action and product through onProgress.
 */
package com.pelterix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ResultListener;
import app.core.LoginPrefs;
import app.db.InvoiceDao;
import app.db.InvoiceDetailTemplateDao;

import com.pelterix.common.sev.types.Product;
import com.pelterix.common.sev.types.ReceiptLine;
import com.pelterix.common.types.Session;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * The list itself is the popup listener for every row, so the menu callbacks read selectedPosition
 * from here.
 */
public class InvoiceDetailList extends RecyclerView implements PopupMenu.OnMenuItemClickListener {

    /**
     * getItemOffsets reserves a gap before every item except adapter position 0 and caches the
     * orientation, which onDraw then reads to choose the divider direction.
     */
    private class DividerDecoration extends ItemDecoration {

        private int orientation;
        private Drawable divider;

        public DividerDecoration(Drawable divider) {
            this.divider = divider;
        }

        private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            // The loop stops one short of the child count, so no divider follows the last attached
            // child; with 3 children, dividers are drawn after children 0 and 1.
            for (int i = 0, len = childCount - 1; i < len; i++) {
                final View child = parent.getChildAt(i);
                final LayoutParams params = (LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }

        private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
            final int left = parent.getPaddingStart();
            final int right = parent.getWidth() - parent.getPaddingEnd();

            final int childCount = parent.getChildCount();
            for (int i = 0, len = childCount - 1; i < len; i++) {
                final View child = parent.getChildAt(i);
                final LayoutParams params = (LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The divider sits before an item, so the first item needs no gap.
            if (parent.getChildAdapterPosition(view) == 0){
                return;
            }

            // The cast relies on the LinearLayoutManager that setup installs.
            final int orientation =
                    ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
            this.orientation = orientation;

            if (orientation == LinearLayoutManager.HORIZONTAL) {
                outRect.left = divider.getIntrinsicWidth();
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.top = divider.getIntrinsicHeight();
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, State state) {
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                drawVerticalDividers(c, parent);
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                drawHorizontalDividers(c, parent);
            }
        }
    }

    /**
     * Base holder that wires click and long press to selectedPosition; subclasses reset their
     * views in onBindContent, which bind calls last.
     */
    private abstract class ActionHolder extends ViewHolder {

        PopupMenu popupMenu = null;

        public ActionHolder(View itemView) {
            super(itemView);
        }

        private void showPopupMenu(View v) {

            // The popup is built once per holder and reused; item visibility is recomputed on each
            // show.
            if (popupMenu == null) {

                popupMenu = new PopupMenu(getContext(), v);
                popupMenu.getMenuInflater().inflate(MenuIds.invoiceDetail, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(InvoiceDetailList.this);
            }

            InvoiceDetailAdapter adapter = (InvoiceDetailAdapter) getAdapter();
            // selectedPosition was set by the long-press handler just before this call.
            Product product = adapter.getItem(selectedPosition);

            Hashtable<String, Boolean> permissions;

            if (product.remaining <= 0) {                                                           // Root level item
                permissions = InvoiceDetailTemplateDao.getRootPermissions(
                        invoiceId, product.sortOrder, getContext());
            }
            else {
                // For a child, remaining is passed with level to look up the parent record, whose
                // sortOrder selects the child permissions.
                Product parent = InvoiceDao.getInvoiceDetail(
                        product.level, product.remaining, getContext());

                if (parent != null) {
                    permissions = InvoiceDetailTemplateDao.getChildPermissions(
                            invoiceId, product.sortOrder, parent.sortOrder, getContext());
                }
                else {
                    // With no parent record found, both edit and delete are allowed.
                    permissions = new Hashtable<>();
                    permissions.put("edit", true);
                    permissions.put("delete", true);
                }
            }

            MenuItem item = popupMenu.getMenu().findItem(ViewIds.actionEdit);
            // A missing key hides the item, and the containsKey check keeps get from unboxing
            // null.
            item.setVisible(permissions.containsKey("edit") && permissions.get("edit"));

            item = popupMenu.getMenu().findItem(ViewIds.actionDelete);
            item.setVisible(permissions.containsKey("delete") && permissions.get("delete"));

            item = popupMenu.getMenu().findItem(ViewIds.actionAddChild);

            // Add-child is offered only on root items, and only when the template counts at least
            // one addable child.
            if (product.remaining <= 0) {
                if (InvoiceDetailTemplateDao.countAddableChildren(
                        invoiceId, product.sortOrder, getContext()) > 0) {
                    item.setVisible(true);
                }
                else {
                    item.setVisible(false);
                }
            }
            else {
                item.setVisible(false);
            }

            popupMenu.show();
        }

        /**
         * The position is captured in the listeners at bind time, so a listener change reaches
         * existing rows only after they are rebound.
         */
        public void bind(final int position, final ResultListener listener) {

            itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        selectedPosition = position;

                        if (listener != null) {
                            InvoiceDetailAdapter adapter = (InvoiceDetailAdapter) getAdapter();
                            listener.onComplete(adapter.getItem(position));
                        }
                    }
                }
            );

            itemView.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        selectedPosition = position;

                        // Without a listener the long press is not consumed and no menu opens.
                        if (listener != null) {
                            showPopupMenu(v);
                            return true;
                        }

                        return false;
                    }
                }
            );

            onBindContent();
        }

        protected abstract void onBindContent();
    }

    /**
     * addItems and clearItems mutate the list passed in; setItems always passes the fresh list
     * that sortByParent returns.
     */
    private class InvoiceDetailAdapter extends Adapter<ActionHolder> {

        private List<Product> items;
        ResultListener actionListener;

        public InvoiceDetailAdapter(List<Product> items, ResultListener listener) {
            this.items = items;
            this.actionListener = listener;
        }

        /**
         * The update flag lets setItems clear and refill with a single notifyDataSetChanged.
         */
        public void addItems(List<Product> items, boolean update) {
            this.items.addAll(items);
            if (update) {
                notifyDataSetChanged();
            }
        }

        public void clearItems(boolean update) {
            this.items.clear();
            if (update) {
                notifyDataSetChanged();
            }
        }

        public Product getItem(int position) {
            return items.get(position);
        }

        @Override
        public void onBindViewHolder(ActionHolder holder, int position) {
            holder.bind(position, actionListener);
        }

        @Override
        public ActionHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            ActionHolder holder;

            // Type 0, a root item, inflates the root row layout; any other type inflates the child
            // layout, and both use DetailViewHolder.
            switch (viewType) {

                case 0: {
                    View root = LayoutInflater.from(parent.getContext()).inflate(
                            LayoutIds.invoiceDetailRow, parent, false);

                    holder = new DetailViewHolder(root);
                    break;
                }

                default: {
                    View root = LayoutInflater.from(parent.getContext()).inflate(
                            LayoutIds.invoiceDetailChildRow, parent, false);

                    holder = new DetailViewHolder(root);
                }
            }

            return holder;
        }

        @Override
        public int getItemCount() {
            return (items != null)? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {

            Product item = items.get(position);

            // remaining of 0 or less marks a root item, the same test used by sortByParent and the
            // popup menu.
            return (item.remaining <= 0)? 0 : 1;
        }

        public class DetailViewHolder extends ActionHolder {

            TextView nameView;
            TextView quantityView;
            TextView amountView;
            TextView codeView;
            View stripeView;

            public DetailViewHolder(View itemView) {
                super(itemView);
                bindViews(itemView);
            }

            private void bindViews(View root) {
                nameView = root.findViewById(ViewIds.detailName);
                quantityView = root.findViewById(ViewIds.detailQuantity);
                amountView = root.findViewById(ViewIds.detailAmount);
                codeView = root.findViewById(ViewIds.detailCode);
                stripeView = root.findViewById(ViewIds.detailStripe);
            }

            @Override
            public void bind(int position, ResultListener listener) {
                // super.bind ends in onBindContent, which blanks every field and sets an inactive
                // stripe, so the code below only fills in what applies.
                super.bind(position, listener);

                // The holder's view type picks the stripe colour pair: 0 for root rows, 1 for
                // child rows.
                int mod = getItemViewType();

                Product item = items.get(position);

                // The template is matched by invoice id and the product's sortOrder; with none
                // found, the plain rendering in the last branch is used.
                ReceiptLine line = InvoiceDetailTemplateDao.findTemplate(
                        invoiceId, item.sortOrder, getContext());

                if (line != null) {

                    if (line.active) {

                        if (mod == 0) {
                            stripeView.setBackgroundResource(StripeColorIds.activeFirst);
                        }
                        else if (mod == 1) {
                            stripeView.setBackgroundResource(StripeColorIds.activeSecond);
                        }
                    }
                    else {

                        if (mod == 0) {
                            stripeView.setBackgroundResource(StripeColorIds.inactiveFirst);
                        }
                        else if (mod == 1) {
                            stripeView.setBackgroundResource(StripeColorIds.inactiveSecond);
                        }
                    }

                    String text = item.getDisplayText();

                    // The name is prefixed and shown as HTML, using FROM_HTML_MODE_COMPACT on API
                    // 24 and above and the one-argument overload below it. The early return leaves
                    // quantity, code and amount blank from onBindContent.
                    if (line.id == 51) {                  // Agent payeur
                        String format;

                        // If the display text matches the template label ignoring case, for
                        // example label "X" and text "x", a default string resource replaces it.
                        if (!line.label.equalsIgnoreCase(text)) {
                            format = "Agent payeur: %s";
                            text = String.format(format, text);
                        }
                        else {
                            format = "Agent payeur: %s";
                            String default_text = getResources().getString(StringIds.payingAgentDefault);
                            text = String.format(format, default_text);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            nameView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                        }
                        else {
                            nameView.setText(Html.fromHtml(text));
                        }

                        return;
                    }
                    else {
                        nameView.setText(text);
                        text = line.formatQuantity(item.price);
                        // When the template gives no quantity text, two spaces are shown instead.
                        quantityView.setText((text != null)? text : "  ");
                    }

                    if (line.isActive()) {
                        // A null code or "SOB" in any case shows as empty text.
                        text = (item.code == null ||
                                item.code.equalsIgnoreCase("SOB"))? "" : item.code;

                        codeView.setText(text);
                        // The ratio gets two decimals in the default locale; 3.456 shows as "3.46"
                        // with a dot-decimal locale.
                        text = String.format(Locale.getDefault(), "%.2f", item.ratio);
                        amountView.setText(text);
                    }
                    else {
                        codeView.setText("");
                        amountView.setText("");
                    }
                }
                else {
                    // Without a template, the price is shown as quantity through String.valueOf,
                    // and the amount is prefixed with currencyCode; ratio 12.5 with code USD gives
                    // "USD 12.50".
                    nameView.setText(item.getDisplayText());

                    String amountDue = String.valueOf(item.price);
                    quantityView.setText(amountDue);

                    String code = (item.code == null ||
                            item.code.equalsIgnoreCase("SOB"))? "" : item.code;

                    codeView.setText(code);

                    String text = String.format(Locale.getDefault(), "%s %.2f",
                            currencyCode, item.ratio);

                    amountView.setText(text);
                }
            }

            /**
             * Clearing here keeps a recycled holder from showing the previous product's text or
             * active stripe.
             */
            @Override
            protected void onBindContent() {

                nameView.setText("");
                quantityView.setText("");
                amountView.setText("");
                codeView.setText("");

                int mod = getItemViewType();

                if (mod == 0) {
                    stripeView.setBackgroundResource(StripeColorIds.inactiveFirst);
                }
                else if (mod == 1) {
                    stripeView.setBackgroundResource(StripeColorIds.inactiveSecond);
                }
            }
        }
    }

    private InvoiceDetailAdapter adapter;
    /**
     * Taken from the session options at construction; it stays null when there is no session or no
     * options.
     */
    String currencyCode;
    /**
     * Stays -1 until a row is clicked or long-pressed.
     */
    int selectedPosition = -1;
    /**
     * Set by setItems and used by every template and permission lookup.
     */
    int invoiceId;

    /**
     * Kept here so that an adapter created later by setItems starts with it.
     */
    ResultListener actionListener;

    public InvoiceDetailList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {

        Session session = LoginPrefs.getInstance(context).getLoginResponse();

        if (session != null && session.options != null) {
            currencyCode = session.options.vendor;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Vertical orientation makes DividerDecoration draw horizontal dividers under each row.
        setLayoutManager(layoutManager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        setItemAnimator(itemAnimator);

        Drawable divider = ContextCompat.getDrawable(context, DrawableIds.divider);
        addItemDecoration(new DividerDecoration(divider));
    }

    // Orders the items so that every root item is followed by its children.
    private ArrayList<Product> sortByParent(ArrayList<Product> array) {

        ArrayList<Product> sorted = new ArrayList<>();

        for (int i = 0; i < array.size(); i++) {
            Product parent = array.get(i);

            // Roots keep their input order, and each root's children follow in input order. For
            // [B(remaining 1), A(id 1, root)] the result is [A, B]. A child whose remaining
            // matches no root id is dropped, and a child matching several roots is added under
            // each one.
            if (parent.remaining <= 0) {
                sorted.add(parent);

                for (int j = 0; j < array.size(); j++) {
                    Product child = array.get(j);

                    if (i != j && child.remaining > 0 && child.remaining == parent.id) {
                        sorted.add(child);
                    }
                }
            }
        }

        return sorted;
    }

    public void clearItems() {
        // Before the first setItems there is no adapter, so nothing happens.
        if (adapter != null) {
            adapter.clearItems(true);
        }
    }

    /**
     * The first call creates the adapter with the current actionListener; later calls refill the
     * existing adapter with one change notification.
     */
    public void setItems(int id, ArrayList<Product> items) {

        invoiceId = id;

        if (adapter == null) {
            adapter = new InvoiceDetailAdapter(sortByParent(items), actionListener);
            setAdapter(adapter);
        }
        else {
            adapter.clearItems(false);
            adapter.addItems(sortByParent(items), true);
        }
    }

    public void setActionListener(ResultListener listener) {
        this.actionListener = listener;
        if (adapter != null) {
            adapter.actionListener = listener;
            // Rebinding every row lets each holder's click handlers capture the new listener.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        int itemId = item.getItemId();

        // Other menu ids are not handled and return false.
        if (itemId != ViewIds.actionEdit && itemId != ViewIds.actionDelete
                && itemId != ViewIds.actionAddChild) {
            return false;
        }

        InvoiceDetailAdapter adapter = (InvoiceDetailAdapter) getAdapter();

        // Reports the menu item id together with the product at selectedPosition.
        actionListener.onProgress(item.getItemId(), adapter.getItem(selectedPosition));
        return true;
    }
}
