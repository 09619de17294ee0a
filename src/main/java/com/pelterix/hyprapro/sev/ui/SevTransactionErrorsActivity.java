/*
 * Lists the SEV invoice headers held in TransactionErrorStore and lets the user dismiss them,
 * either one at a time with a left swipe or all at once after a confirm dialog. Each dismissal
 * passes a Passenger tagged SevTrxErrDismiss, carrying the affected id or ids, to
 * ToSyncDao.insertToSync and then removes the entries from the store. refreshList rebuilds the
 * adapter from the store and switches between the list with its dismiss-all button and the empty
 * label. The adapter's errors list is shared with DismissSwipeCallback, which reads a row's header
 * from it by position before removing that row.
 */
package com.pelterix.hyprapro.sev.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDrawerActivity;
import app.conditions.ConfirmDialog;
import app.database.ToSyncDao;
import app.db.TransactionErrorStore;

import com.pelterix.common.sev.types.InvoiceHeader;
import com.pelterix.common.types.Passenger;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

/*------------------------------------------------------------------
Purpose: User review and dismiss failed SEV submissions.
------------------------------------------------------------------*/
public class SevTransactionErrorsActivity extends BaseDrawerActivity implements View.OnClickListener {

    /**
     * Hidden together with the list whenever the store is empty, so dismiss-all is offered only
     * when there is something to dismiss.
     */
    Button dismissAllButton;
    TextView emptyLabel;
    RecyclerView recyclerView;

    public static void start(Activity parent, int requestCode) {
        Intent intent = new Intent(parent, SevTransactionErrorsActivity.class);
        parent.startActivity(intent);
    }

    /**
     * Sends one dismissal for every stored error by joining their uids with semicolons, so
     * ["a1","b2"] becomes "a1;b2", and then empties the store. A null or empty list skips both
     * steps, so no empty sync record is written and nothing is cleared.
     */
    private void clearDismissedErrors() {

        ArrayList<String> errors = TransactionErrorStore.readUids(this);

        if (errors != null && errors.size() > 0) {
            String uids = TextUtils.join(";", errors);
            ToSyncDao.insertToSync(new Passenger(0, "SevTrxErrDismiss", uids), this);
            TransactionErrorStore.clearAll(this);
        }
    }

    /**
     * Builds a vertical list with default add and remove animations. The ItemTouchHelper bound to
     * DismissSwipeCallback is what turns a left swipe into a dismissal.
     */
    private void setupRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        DismissSwipeCallback swipeCallback = new DismissSwipeCallback(this, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Only a true choice clears the store and reloads the list; false leaves both as they are.
     */
    private void onConfirmDismissAll(boolean choice) {
        if (choice) {
            clearDismissedErrors();
            refreshList();
        }
    }

    /**
     * Builds a fresh adapter from the store's current contents on every call, so the list reflects
     * what readAll returns now rather than a patched copy of the old list.
     */
    private void refreshList() {

        ArrayList<InvoiceHeader> errors = TransactionErrorStore.readAll(this);

        ErrorAdapter adapter = new ErrorAdapter(errors);
        recyclerView.setAdapter(adapter);

        if (errors.size() > 0) {
            dismissAllButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);
        } else {
            dismissAllButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // btn_close finishes the activity. btn_dismiss_all asks for confirmation first and passes
        // the boolean answer to onConfirmDismissAll. Other ids are ignored.
        int viewId = view.getId();

        if (viewId == R.id.btn_close) {
            finish();
        } else if (viewId == R.id.btn_dismiss_all) {
            ConfirmDialog.createWithMessage(this, getResources().getString(R.string.msg_sev_confirma_delete_all_errors), "", ( result ) -> {
                onConfirmDismissAll(result);
            }).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sev_transaction_errors);
        super.setupNavigationDrawer();

        findViewById(R.id.btn_close).setOnClickListener(this);

        dismissAllButton = (Button) findViewById(R.id.btn_dismiss_all);
        dismissAllButton.setOnClickListener(this);

        emptyLabel = (TextView) findViewById(R.id.lbl_empty);

        // setupRecyclerView must come before refreshList, which calls setAdapter on recyclerView.
        // The button and label assigned above are also needed there for the visibility switch.
        setupRecyclerView();
        refreshList();
    }

    /**
     * Shared swipe-to-delete behaviour: left swipe only, no dragging, and a red strip with the
     * platform delete icon drawn behind the row as it moves. Subclasses supply onSwiped.
     */
    abstract class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

        private ColorDrawable background;
        private int backgroundColor;
        private Paint clearPaint;
        private Drawable deleteIcon;
        private int iconHeight;
        private int iconWidth;

        public SwipeDeleteCallback(Context context) {
            // 0 disables all drag directions, and LEFT is the only swipe direction accepted.
            super(0, ItemTouchHelper.LEFT);
            deleteIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_delete);
            iconWidth = deleteIcon.getIntrinsicWidth();
            iconHeight = deleteIcon.getIntrinsicHeight();
            background = new ColorDrawable();
            backgroundColor = Color.parseColor("#f44336");
            clearPaint = new Paint();
            // CLEAR mode wipes the pixels it covers instead of painting over them; it is used to
            // erase the swipe background.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        private void drawBackground(Canvas canvas, float left, float top, float right, float bottom) {
            if (canvas != null) {
                canvas.drawRect(left, top, right, bottom, clearPaint);
            }

        }

        // Draws a red background with a delete icon behind the swiped row, or clears it when the swipe is cancelled
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            View itemView = viewHolder.itemView;
            int itemHeight = itemView.getBottom() - itemView.getTop();
            // A swipe counts as cancelled when no offset is left and no finger is down, meaning
            // the row has settled back in place.
            boolean isCanceled = dX == 0 && !isCurrentlyActive;

            if (isCanceled) {
                drawBackground(c, itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            } else {
                background.setColor(backgroundColor);
                // dX is negative for a left swipe, so the strip runs from the row's moved edge to
                // its right edge. With right 1080 and dX -300, it covers x 780 to 1080.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                // The icon is centred vertically and inset from the right by the same gap as above
                // and below it. A row height of 160 and an icon height of 48 give a 56 px gap, so
                // the icon's left edge is right - 56 - iconWidth.
                int deleteIconTop = itemView.getTop() + (itemHeight - iconHeight) / 2;
                int deleteIconMargin = (itemHeight - iconHeight) / 2;
                int deleteIconLeft = itemView.getRight() - deleteIconMargin - iconWidth;
                int deleteIconRight = itemView.getRight() - deleteIconMargin;
                int deleteIconBottom = deleteIconTop + iconHeight;

                deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
                deleteIcon.draw(c);
            }

            // Called last so the default handling still moves the row by dX after the background
            // has been drawn.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }
    }

    /**
     * Keeps the list passed in rather than a copy, so removeAt changes the same ArrayList that
     * DismissSwipeCallback reads headers from.
     */
    class ErrorAdapter extends RecyclerView.Adapter<ErrorViewHolder> {

        ArrayList<InvoiceHeader> errors;

        public ErrorAdapter(ArrayList<InvoiceHeader> errors) {
            this.errors = errors;
        }

        @Override
        public void onBindViewHolder(@NonNull ErrorViewHolder holder, int position) {
            InvoiceHeader header = errors.get(position);
            holder.bind(header);
        }

        @NonNull
        @Override
        public ErrorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ErrorViewHolder(inflater.inflate(R.layout.row_sev_transaction_error, parent, false));
        }

        /**
         * Removes the item from the backing list first, then reports the removal at the same
         * position, so the RecyclerView animates only that row out instead of rebinding every row.
         */
        void removeAt(int position) {
            this.errors.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public int getItemCount() {
            return errors != null ? errors.size() : 0;
        }
    }

    /**
     * A non-static inner class, so bind can call the activity's getResources.
     */
    public class ErrorViewHolder extends RecyclerView.ViewHolder {

        TextView dateLabel;
        TextView errorLabel;
        TextView trxNumberLabel;

        public ErrorViewHolder(@NonNull View view) {
            super(view);
            dateLabel = (TextView) view.findViewById(R.id.lbl_date);
            trxNumberLabel = (TextView) view.findViewById(R.id.lbl_trx_number);
            errorLabel = (TextView) view.findViewById(R.id.lbl_error);
        }

        public void bind(InvoiceHeader header) {
            dateLabel.setText(header.getFormattedDate());
            // customerCode is formatted into the sev_transaction_number string, and the error
            // label is filled with customerName.
            trxNumberLabel.setText(getResources().getString(R.string.sev_transaction_number, header.customerCode));
            errorLabel.setText(header.customerName);
        }
    }

}
