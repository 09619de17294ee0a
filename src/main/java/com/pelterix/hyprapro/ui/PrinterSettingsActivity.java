/*
 * Shows the printer settings page as a list of two rows, one for printer pairing and one for
 * printer model, each with a description read from the saved printer preferences. onCreate wires
 * the close and demo buttons and then calls setupRecyclerView, which builds the rows and an
 * adapter that reports row taps back to this activity through onComplete. onComplete opens the
 * matching picker with a request code. When the picker returns, onActivityResult reads the
 * preferences again and redraws only the row that changed.
 */
package com.pelterix.hyprapro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ResultListener;
import app.core.MessageDisplay;
import app.core.PrintHelper;

import com.pelterix.hyprapro.R;
import com.pelterix.print.ui.PrinterListActivity;

import java.util.ArrayList;

import printer.command.PrinterPrefs;
import printer.model.GroupEntry;

import printing.StatusTypes;

/**
 * Main page for printer option.
 * Allow the user to select the driver and give some idea about the current config
 */
public class PrinterSettingsActivity extends BaseHyprActivity implements ResultListener {

	//options of the view
	private final int optionScanId = 1;
	/**
	 * These ids are stored in PrinterOption.type, matched in onComplete and used as lookup keys by
	 * updateOption, so each row needs its own value.
	 */
	private final int optionModelId = 2;

	//result code
	private final int requestPrinterList = 100;
	/**
	 * These must be the codes passed to the pickers in onComplete, because onActivityResult uses
	 * them to tell which picker returned.
	 */
	private final int requestModelSelector = 101;


	/**
	 * Created in setupRecyclerView during onCreate; onActivityResult calls it later, so it is
	 * never rebuilt after creation.
	 */
	OptionAdapter adapter;
	RecyclerView recyclerView;

	//region data bindings

	private String getPairedPrinterInfo() {
		PrinterPrefs prefs = new PrinterPrefs();
		String[] paired = prefs.getAddressAndName(this);
		// An empty string, like a null description, makes the row hide its description line.
		if (paired == null) return "";
		// Element 1 is passed as the name and element 0 as the address, the same order
		// setupRecyclerView uses with formatPairedPrinter.
		return getResources().getString(R.string.msg_info_paired_printer,paired[1],paired[0]);
	}
	private String formatPairedPrinter(String address, String name) {
		// A missing name yields an empty description even when an address exists, so the row shows
		// only its label.
		if (name == null) return "";
		return getResources().getString(R.string.msg_info_paired_printer,name,address);
	}

	private void setupRecyclerView() {

		recyclerView = findViewById(R.id.recycler_view);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());


		ArrayList<PrinterOption> options = new ArrayList<>();

		Resources resources = getResources();

		PrinterPrefs printPref = new PrinterPrefs();
		String[] infoScanner = printPref.getAddressAndName(this);
		// When nothing is paired the scan row still appears, with a null description that bind
		// hides.
		if (infoScanner != null) {
			String description = formatPairedPrinter(infoScanner[0], infoScanner[1]);
			options.add(new PrinterOption(optionScanId, resources.getString(R.string.print_option_scan), description));
		} else {
			options.add(new PrinterOption(optionScanId, resources.getString(R.string.print_option_scan), null));
		}

		GroupEntry infoModel = printPref.getInfo(this);
		// The model row shows the saved group name, or nothing if no model is stored.
		options.add(new PrinterOption(optionModelId, resources.getString(R.string.print_option_model), ((infoModel != null) ? infoModel.name : null) ));

		// The activity is passed as the listener, so a tap on any row ends up in onComplete.
		adapter = new OptionAdapter(options,this);
		recyclerView.setAdapter(adapter);
	}

	//endregion

	private void onCloseClicked(View view) {
		finish();
	}

	private void onDemoClicked(View view) {
		showPrintDemo();
	}

	//region print demo
	private void showPrintDemo() {
		PrintHelper.printDemo(StatusTypes.PrintMode.Display, this);
	}

	@Override
	public void onProgress(int i, Object o) {

	}
	//endregion

	//region result view
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		if (requestCode == requestPrinterList) {
			if (resultCode == Activity.RESULT_OK) {
				MessageDisplay.showInfoResource(this, R.string.printer_paired);
				// The pairing text is read again from preferences, and true makes the adapter
				// redraw that row.
				adapter.updateOption(optionScanId, getPairedPrinterInfo(),true);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (data != null) {
					// A cancelled picker may explain why in a "reason" extra; a cancel with no
					// extra or an empty reason shows nothing.
					String reason = data.getStringExtra("reason");
					if (!TextUtils.isEmpty(reason)) {
						MessageDisplay.showErrorMessage(this, reason);
					}
				}
			}
		} else if (requestCode == requestModelSelector) {
			if (resultCode == Activity.RESULT_OK) {
				// The intent data is not used here; the chosen model is read back from the
				// preferences the picker saved.
				GroupEntry infoModel = new PrinterPrefs().getInfo(this);
				adapter.updateOption(optionModelId, (infoModel!=null)?infoModel.name:null ,true);
			}
		}
	}
	@Override
	public void onComplete(Object result) {
		// The result is the PrinterOption that dispatchClick passes for the tapped row.
		int optionId = ((PrinterOption)result).type;
		//we need to know which one is selected
		switch (optionId)
		{
			case optionScanId:
				PrinterListActivity.start(this, requestPrinterList);
				break;

			case optionModelId:
				PrinterModelSelectorActivity.start(this,requestModelSelector);
				break;
		}
	}
	//endregion

	//region OptionAdapter
	public class PrinterOption {
		public int type;
		public String label;
		public String description;
		public PrinterOption(int type, String label, String description ) {
			this.type = type;
			this.label = label;
			this.description = description;
		}
	}

	public class OptionViewHolder extends RecyclerView.ViewHolder {

		TextView labelView;
		TextView descriptionView;

		public OptionViewHolder(View view) {
			super(view);
			labelView =  view.findViewById(R.id.lbl);
			descriptionView =  view.findViewById(R.id.lbl_description);
		}
		private void dispatchClick(ResultListener listener, PrinterOption option , View view) {
			if (listener != null) listener.onComplete(option);
		}
		public void bind(final PrinterOption data,ResultListener listener) {

			labelView.setText(data.label);
			String description = data.description;
			// Both null and empty descriptions collapse the line, so the label stands alone.
			if (description == null || description.isEmpty()) {
				descriptionView.setVisibility(View.GONE);
			} else {
				descriptionView.setVisibility(View.VISIBLE);
				descriptionView.setText(data.description);
			}

			// The click listener is set again on every bind, so a recycled holder always reports
			// the row it currently shows.
			itemView.setOnClickListener(view -> dispatchClick(listener,data,view));
		}
	}

	private class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {

		private ArrayList<PrinterOption> items;
		ResultListener listener;

		public OptionAdapter(ArrayList<PrinterOption> items,ResultListener listener) {
			this.items = items;
			this.listener = listener;
		}

		@Override
		public void onBindViewHolder(OptionViewHolder holder, int position) {
			holder.bind(items.get(position),listener);
		}

		@Override
		public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sev_item, parent, false);
			return new OptionViewHolder(itemView);
		}

		public void updateOption(int type,String description , boolean dataHasChanged) {
			if (items == null) return;
			int position = 0;
			// This is a linear search by type that stops at the first match. With no match,
			// position ends equal to size; for example, type 3 on two rows gives 2, and nothing is
			// updated.
			for (position = 0; position < items.size(); position++) if (items.get(position).type == type) break;
			if (position < items.size()) {
				items.get(position).description = description;
				// With false, only the stored text changes, and the screen keeps the old text
				// until the row is bound again.
				if (dataHasChanged) notifyItemChanged(position);
			}
		}

		@Override
		public int getItemCount() {
			return (items != null) ? items.size() : 0;
		}
	}
	//endregion

	//region activity life cycle

	public static void launch(final Context ctx) {
		Intent intent = new Intent(ctx, PrinterSettingsActivity.class);
		// With CLEAR_TOP, if this page is already in the task, the activities above it are closed
		// instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printer_settings);
		super.setupToolbarWithIcon(null);
		findViewById(R.id.btn_close).setOnClickListener(view -> PrinterSettingsActivity.this.onCloseClicked(view));
		findViewById(R.id.btn_print_demo).setOnClickListener(view -> PrinterSettingsActivity.this.onDemoClicked(view));

		// Must run after setContentView, because it looks up recycler_view in the inflated layout.
		setupRecyclerView();
	}


	//endregion
}
