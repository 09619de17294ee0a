/*
 * Base screen that lists invoice records in a vertical RecyclerView, under the inactivity PIN lock
 * it inherits. onCreate inflates layoutResId, reads the member, parent, mode and title extras,
 * binds the optional buttons and the list views, and sets up the layout manager. Each onResume
 * calls the subclass's loadTransactions. TransactionAdapter colours rows alternately and binds
 * each record through TransactionViewHolder, which passes row clicks to a ResultListener. The
 * empty view is swapped with the list when the adapter is built, and when its items are replaced
 * with notification.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ResultListener;
import app.core.DateUtils;

import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class TransactionListActivity extends SevSessionActivity implements ResultListener, View.OnClickListener  {
	/**
	 * Not created here; a subclass builds it, normally inside loadTransactions.
	 */
	protected TransactionAdapter adapter;
    protected RecyclerView recyclerView;
    protected View emptyView;

    /**
     * Filled from the "muid", "puid" and "tmode" extras; each is null when its extra is absent.
     */
    protected String memberUid;
    protected String parentUid;
    protected String transactionMode;
    
    protected int titleResId;
    /**
     * onCreate passes this to setContentView, so a subclass must assign it before calling
     * super.onCreate.
     */
    protected int layoutResId;
    protected Button addButton;
    
    private void setupRecyclerView() {
        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        linearLayout.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }
    
    protected abstract void loadTransactions();

    protected void updateEmptyState(ArrayList<InvoiceRecord> items) {
        if (emptyView != null) {
            // A null list counts as empty. Nothing is toggled when the layout has no empty view.
            if (items != null && items.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        super.setupToolbarWithIcon(null);

        Intent intent = getIntent();
        if(intent != null) {
        	
            memberUid = intent.getStringExtra("muid");
            parentUid = intent.getStringExtra("puid");
            transactionMode = intent.getStringExtra("tmode");
            // Defaults to -1 when absent, and only a positive id replaces the title.
            titleResId = intent.getIntExtra("title", -1);
            if (titleResId > 0) {
                setTitle(titleResId);
            }
        }
        
        bindViews();
        setupRecyclerView();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        // The list reloads on every resume, after the inherited onResume may already have opened
        // the PIN screen.
        loadTransactions();
    }
    
	/**
	 * The close and add buttons are optional in the layout. This class does not implement onClick,
	 * so a subclass must.
	 */
	protected void bindViews() {
		Button c = findViewById(R.id.btn_close);
		if (c != null) {
			c.setOnClickListener(this);
		}

		addButton = findViewById(R.id.btn_add);
		if (addButton != null) {
			addButton.setOnClickListener(this);
		}

		emptyView = findViewById(R.id.recycler_view_empty);
		recyclerView = findViewById(R.id.recycler_view);
	}
	/**
	 * Caches the text views of one row_sev_transaction row.
	 */
	protected class TransactionViewHolder extends RecyclerView.ViewHolder {
		TextView labelView;
	    TextView descView;
	    TextView amountView;
	    TextView modeView;
	    TextView infoView;
	    TextView relatedView;

	    public TransactionViewHolder(View itemView) {
	            super(itemView);
	            labelView = (TextView) itemView.findViewById(R.id.lbl);
	            descView = (TextView) itemView.findViewById(R.id.desc);
	            amountView = (TextView) itemView.findViewById(R.id.amount);
	            modeView = (TextView) itemView.findViewById(R.id.mode);
	            infoView = (TextView) itemView.findViewById(R.id.info);
	            relatedView = (TextView) itemView.findViewById(R.id.related);
	    }

	    /**
	     * With a null listener, row clicks do nothing.
	     */
	    private static void notifyComplete(ResultListener listener, InvoiceRecord record, View view) {
            if(listener != null) {
                listener.onComplete(record);
            }
        }
		/**
		 * An "ADDI" transaction type takes precedence over a negative discount, and anything else
		 * is labelled as an invoice. transactionType and transactionMode must be non-null, since
		 * equalsIgnoreCase is called on them.
		 */
		public void bind(InvoiceRecord record, ResultListener l) {
			
			int labelResId = R.string.invoice_num;
			if (record.transactionType.equalsIgnoreCase("ADDI")) {
				// Addition
				labelResId = R.string.addition_num;
			} else if (record.discount < 0) {
				// Refund
				labelResId = R.string.refund_num;
			}

			// Any non-zero discount is shown, using US format, width 5 and two decimals. For
			// example, -12.5 becomes "-12.50 $" and 3.1 becomes " 3.10 $".
			if (record.discount != 0.00) {
				amountView.setText(String.format(Locale.US,"%5.2f $", record.discount));
				amountView.setVisibility(View.VISIBLE);
			} else {
				amountView.setVisibility(View.GONE);
			}

			// The mode view is shown only for transactionMode "FOR", in any case.
			if (record.transactionMode.equalsIgnoreCase("FOR")) {
				modeView.setVisibility(View.VISIBLE);
			} else {
				modeView.setVisibility(View.GONE);
			}

			// The chosen label string is a format pattern, and the record's formatted number fills
			// it.
			labelView.setText(String.format(TransactionListActivity.this.getResources().getString(labelResId),
					record.formattedNumber));

			// A null end date shows fixed warning text instead of a formatted date.
			Date d = record.getEndDate();
			if (d != null) {
				descView.setText(DateUtils.formatIsoMinute(d));
			} else {
				descView.setText("Invalid date/Date invalide!!!");
			}

            // The listener is set again on every bind, so a recycled row reports the record it now
            // shows.
            itemView.setOnClickListener(lView -> {
                notifyComplete(l, record, lView);
            });
		}
	}

	protected class TransactionAdapter extends RecyclerView.Adapter<TransactionViewHolder> {
		/**
		 * Holds the list passed in, not a copy.
		 */
		private ArrayList<InvoiceRecord> items;
        ResultListener listener;

		public TransactionAdapter(ArrayList<InvoiceRecord> items,
                                  ResultListener l) {
			this.items = items;
            this.listener = l;
			// The empty state is set right away, so a list that starts empty shows the empty view
			// without a notify.
			updateEmptyState(this.items);
		}

		@Override
		public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
			// Position 0 uses the even colour, and the colours then alternate row by row.
			if (position % 2 == 0) {
				holder.itemView.setBackgroundResource(R.color.row_bg_color_even);
            } else {
				holder.itemView.setBackgroundResource(R.color.row_bg_color_odd);
            }
			holder.bind(items.get(position), listener);
		}

		@NonNull
		@Override
		public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sev_transaction, parent, false);
			return new TransactionViewHolder(itemView);
		}

		@Override
		public int getItemCount() {
			return items!=null?items.size():0;
		}
		
		/**
		 * With notifyOnChange false, neither the rows nor the empty state refresh, so the caller
		 * must do both.
		 */
		public void setItems(ArrayList<InvoiceRecord> items, boolean notifyOnChange) {
			this.items = items;
			if (notifyOnChange) {
				notifyDataSetChanged();
				updateEmptyState(this.items);
			}
		}
	}
}
