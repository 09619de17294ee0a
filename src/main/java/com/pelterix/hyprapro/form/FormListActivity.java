/*
 * Lists the forms available to the logged-in session and lets the user pick one to continue.
 * onCreate binds the labels, sets up the list and the Next button, then loadFormListForSession
 * checks the stored host. If the host is valid, requestFormList fetches the forms through
 * OrderService. A status-1 reply installs a new FormAdapter and fills or hides the header labels.
 * The adapter tracks at most one selected row. Next reads that row, clears the selection and opens
 * FormWebViewActivity with the item's name. A network error offers a dialog that can restart this
 * screen.
 */
package com.pelterix.hyprapro.form;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDrawerActivity;

import app.core.AppSettings;
import app.core.OrderService;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.VolleyManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelterix.common.types.ContactInfo;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.PagedResponse;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

import ui.dialogs.DialogFactory;

/**
 * List of forms to choose from
 * 
 */
public class FormListActivity extends BaseDrawerActivity {

	/**
	 * Filled from the response cursor and lastUpdated values, or hidden when those are null or
	 * empty.
	 */
	TextView titleLabel;
	TextView descriptionLabel;
	Button nextButton;

	RecyclerView recyclerView;
	/**
	 * Stays null until the first successful response, which is why the Next handler checks it for
	 * null.
	 */
	FormAdapter adapter;

	// //////////// ////////////
	// App Flow
	// //////////// ////////////

	public static void start(Context context) {
		Intent intent = new Intent(context, FormListActivity.class);
		// With CLEAR_TOP, an instance of this activity already in the back stack is brought
		// forward and the activities above it are removed, instead of a new copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	// //////////// ////////////
	// Fetching Forms
	// //////////// ////////////

	private void requestFormList(String uid) {

		// Dismissed in the finally block of both listeners, so the progress indicator closes
		// whichever branch runs.
		showProgress();

		String lang = AppSettings.getInstance(this).getServiceUrl();
		OrderService.fetchForms(getApplicationContext(), uid, lang,
				new Response.Listener<PagedResponse>() {
					@Override
					public void onResponse(PagedResponse response) {
						try {
							// Status 1 shows the list and status 0 reports the error and closes
							// the screen. Any other status only dismisses the progress.
							switch (response.status) {
							case 1:

								// Every successful reply builds a fresh adapter, so any earlier
								// selection is discarded.
								adapter = new FormAdapter(response.items);
								recyclerView.setAdapter(adapter);

								if (response.cursor != null && !response.cursor.isEmpty()) {
									titleLabel.setText(response.cursor);
								} else {
									titleLabel.setVisibility(View.GONE);
								}
								if (response.lastUpdated != null && !response.lastUpdated.isEmpty()) {
									descriptionLabel.setText(response.lastUpdated);
								} else {
									descriptionLabel.setVisibility(View.GONE);
								}
								break;

							case 0:

								// Falls back to generic_error when the server message is null or
								// empty.
								String error = (response.message != null && !response.message.isEmpty()) ? response.message
										: getResources().getString(R.string.generic_error);

								MessageDisplay.showErrorMessage(FormListActivity.this, error);

								finish();

								break;

							default:
								break;
							}

						} finally {
							dismissProgress();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// VolleyManager turns the VolleyError into text, which showError2
							// offers together with a retry.
							String tryAgainMessage = VolleyManager
									.errorMessage(error, getApplicationContext());
							showError2(tryAgainMessage);

						} finally {
							dismissProgress();
						}
					}
				});
	}

	private void loadFormListForSession() {

		LoginPrefs prefs = LoginPrefs.getInstance(this);
		Session config = prefs.getLoginResponse();

		// Only a host of exactly 36 characters is accepted. A missing session, a null host or any
		// other length closes the screen without sending a request.
		if (config != null && config.host != null && config.host.length() == 36) {
			requestFormList(config.host);
		} else {
			finish();
		}
	}

	// //////////// ////////////
	// Views
	// //////////// ////////////

	private void setupList() {

		nextButton = (Button) findViewById(R.id.btn_next);

		// Recycler view
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Before the list has loaded the adapter is null, so a tap falls through to the
				// select-a-form error.
				ContactInfo item = (adapter != null) ? adapter.getSelectedItem() : null;

				if (item != null) {

					// The selection is cleared before navigating, so coming back to this screen
					// shows no highlighted row.
					adapter.clearSelection();
					FormWebViewActivity.start(FormListActivity.this, item.name);

				} else {
					MessageDisplay.showErrorResource(FormListActivity.this, R.string.err_form_select_form);
				}

			}
		});
	}

	// //////////// ////////////
	// Life Cycle
	// //////////// ////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_form_list);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		super.setupNavigationDrawer();

		super.refreshStatusInfo();

		titleLabel = (TextView) findViewById(R.id.lbl_title);
		descriptionLabel = (TextView) findViewById(R.id.lbl_description);

		setupList();
		loadFormListForSession();
	}

	// //////////// ////////////
	// Alerts & Error Handlers
	// //////////// ////////////

	protected void showError2(String message) {

		// The dialog is created with 0 as its title. Try again restarts this activity through
		// start, with CLEAR_TOP, and finishes the current instance. Cancel only finishes.
		DialogFactory.createTwoButtonDialogWithMessage(this, 0, message, R.string.try_again,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FormListActivity.start(FormListActivity.this);
						finish();
					}
				}, R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, R.style.DialogAnimationLeftInOut, R.style.AppDialog_Alert)
				.show();
	}

	/**
	 * Adapter with single selection. selectedPosition -1 means no row is selected, and only the
	 * row click handler changes it apart from clearSelection.
	 */
	class FormAdapter extends RecyclerView.Adapter<FormAdapter.FormRowHolder> {

		private ArrayList<ContactInfo> items;
		private int selectedPosition = -1;
		/**
		 * Holds the title's original text color, read from the first holder created. It is used to
		 * restore unselected rows, and -1 means it has not been read yet.
		 */
		int defaultTextColor = -1;

		// Parameterized constructor
		public FormAdapter(ArrayList<ContactInfo> items) {
			this.items = items;
		}

		public void clearSelection() {
			selectedPosition = -1;
			notifyDataSetChanged();
		}

		public ContactInfo getSelectedItem() {
			// Returns null when nothing is selected, otherwise the item at the stored position.
			return (selectedPosition >= 0) ? items.get(selectedPosition) : null;
		}

		@Override
		public void onBindViewHolder(FormRowHolder holder, int position) {
			holder.bind(items.get(position), position);
		}

		@Override
		public FormAdapter.FormRowHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {

			View itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_registration_form, parent, false);

			FormRowHolder holder = new FormRowHolder(itemView);

			if (defaultTextColor == -1) {
				defaultTextColor = holder.titleView.getCurrentTextColor();
			}

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Both the previous and the new position are rebound, so only one row keeps
					// the highlight. For example, moving from row 2 to row 5 redraws rows 2 and 5.
					int previous = selectedPosition;
					selectedPosition = recyclerView.getChildAdapterPosition(v);

					notifyItemChanged(previous);
					notifyItemChanged(selectedPosition);
				}
			});

			return holder;
		}

		@Override
		public int getItemCount() {
			// A null item list is shown as an empty list rather than failing.
			return items != null ? items.size() : 0;
		}

		class FormRowHolder extends RecyclerView.ViewHolder {

			protected TextView titleView;
			protected TextView descView;
			protected ImageView iconView;

			public FormRowHolder(View view) {
				super(view);

				titleView = (TextView) view.findViewById(R.id.text);
				descView = (TextView) view.findViewById(R.id.desc);
				iconView = (ImageView) view.findViewById(R.id.img);
			}

			public void bind(ContactInfo item, int position) {

				int textColor;
				int selectedVisibility;
				int rowBackgroundColor;

				// The row title comes from email. The trimmed phone only decides whether the
				// description is shown, and the untrimmed phone is what gets displayed.
				String title = item.email;
				String desc = (item.phone != null) ? item.phone.trim() : null;

				titleView.setText(title);

				// Views are recycled, so every bind sets both color and icon state. A selected row
				// gets the blueBerry color and a visible icon, and other rows get the default
				// color and a hidden icon.
				if (selectedPosition == position) {
					textColor = ContextCompat.getColor(FormListActivity.this, R.color.blueBerry);
					selectedVisibility = View.VISIBLE;
				} else {
					textColor = defaultTextColor;
					selectedVisibility = View.GONE;
				}

				iconView.setVisibility(selectedVisibility);
				titleView.setTextColor(textColor);
				descView.setTextColor(textColor);

				if (desc == null || desc.length() == 0) {
					descView.setVisibility(View.GONE);
				} else {
					descView.setText(item.phone);
					descView.setVisibility(View.VISIBLE);
				}

				// Backgrounds alternate by position: for example, position 4 gets even_bg and
				// position 3 gets odd_bg.
				rowBackgroundColor = (position % 2 == 0) ? R.color.even_bg
						: R.color.odd_bg;
				itemView.setBackgroundResource(rowBackgroundColor);
			}
		}
	}

}
