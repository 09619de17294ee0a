/*
 * Lists waiting-call zones for the current session, each with its order count and a button that
 * opens that zone's waiting-calls map. onCreate reads the session host into suid and binds the
 * panels. It then calls loadCalls if the session is active, and otherwise shows the connect panel.
 * loadCalls swaps the content for the progress panel and asks OrderService for the list. The
 * response listener then logs out, shows an error toast, jumps straight to the map when there is
 * exactly one zone, or calls showCalls, and it always hides the progress panel afterward. The
 * floating button reruns loadCalls and stays hidden while a request is pending.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.DividerItemDecoration;
import app.base.BaseDrawerActivity;
import app.core.AnimationHelper;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelterix.common.types.EntryListResponse;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;
import java.util.Locale;

import com.android.volley.Response;

public class WaitingCallsByZoneAsListActivity extends BaseDrawerActivity {

	/**
	 * Session host captured in onCreate and sent with every list request.
	 */
	String suid;
	FloatingActionButton fab;
	RecyclerView recyclerView;
	View progressPanel, contentPanel, connectPanel;
	TextView errorLabel, emptyLabel;
	ZoneAdapter adapter;

	@Override
	protected int getHiddenMenuItemId() {
		return R.id.nav_waiting_calls;
	}

	@Override
	protected void onBreakEnded() {
		// Finishes this screen and relaunches it with the same intent, so the list is rebuilt from
		// onCreate once a break ends.
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	private void setupRecycler() {

		recyclerView.setItemAnimator(new DefaultItemAnimator());
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), 40));

	}

	/**
	 * Always installs a new adapter, even for a null or empty list, and shows the empty label in
	 * that case. It makes the content panel visible again because loadCalls hides it, and brings
	 * the fab back so the user can refresh.
	 */
	private void showCalls(ArrayList<EntryListResponse.Entry> calls) {
		adapter = new ZoneAdapter(calls);

		contentPanel.setVisibility(View.VISIBLE);
		recyclerView.setAdapter(adapter);

		if (calls == null || calls.size() == 0) {
			recyclerView.setVisibility(View.GONE);
			emptyLabel.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyLabel.setVisibility(View.GONE);
		}
		AnimationHelper.scaleInDefault(fab);
	}

	@Override
	public void showProgressTitled(String title, String message) {
		// Uses the inline progress panel instead of the base display and hides the fab, so the fab
		// cannot start another load meanwhile.
		AnimationHelper.scaleOutDefault(fab);
		contentPanel.setVisibility(View.GONE);
		progressPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void dismissProgress() {
		progressPanel.setVisibility(View.GONE);
	}


	@Override
	protected void showError(String message) {
		// A null or blank message leaves the label as it was.
		if (message != null && !message.isEmpty()) {
			errorLabel.setText(message);
			errorLabel.setVisibility(View.VISIBLE);
		}
	}

	void loadCalls() {

		// The earlier error and the old rows are cleared before the request, so stale data is not
		// visible during the reload. The service URL from AppSettings is passed as the company
		// argument.
		clearErrorLabel();

		if (adapter != null) {
			adapter.clearItems();
			contentPanel.setVisibility(View.GONE);
		}

		showProgressTitled("", this.getResources().getString(R.string.processing));

		String sCompanyName = AppSettings.getInstance(this).getServiceUrl();
		String sLang = Locale.getDefault().getLanguage();

		OrderService.fetchWaitingCallsList(getApplicationContext(), suid, sLang, sCompanyName, new Response.Listener<EntryListResponse>() {

			@Override
			public void onResponse(EntryListResponse info) {

				try {
					// Status -20 is handled as an invalid session and logs out. Status 0 is a
					// failure with an optional message, and 1 is success. Any other status only
					// restores the fab and leaves the content panel hidden.
					switch (info.status) {
						case -20:
							MyApplication.logoutToLogin(WaitingCallsByZoneAsListActivity.this, "invalid_session");
							break;
						case 0:
							String sError = info.message;
							if (sError.isEmpty())
								Toast.makeText(WaitingCallsByZoneAsListActivity.this, R.string.error_operation_failed, Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(WaitingCallsByZoneAsListActivity.this, sError, Toast.LENGTH_SHORT).show();
							// An empty list still goes through showCalls, so the empty label
							// appears and the fab returns.
							showCalls(new ArrayList<EntryListResponse.Entry>());
							break;
						case 1:
							// A single zone opens its map directly
							if (info.entries.size() == 1) {
								int id = info.entries.get(0).id;
								ActivityNavigator.openWaitingCallsMap(WaitingCallsByZoneAsListActivity.this, id);
								finish();
								// The return still runs the finally block, so the progress panel
								// is hidden before the activity closes.
								return;
							}
							showCalls(info.entries);
							break;
						default:
							AnimationHelper.scaleInDefault(fab);
							break;
					}
				} finally {
					// Runs on every path, including the early return and any exception thrown from
					// the branches.
					dismissProgress();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Shown before the try, so a retry is possible on every error path. The content
				// panel stays hidden and only the error label is set.
				AnimationHelper.scaleInDefault(fab);
				try {
					if (error != null) {
						showError(getResources().getString(R.string.error_operation_failed));
					}
				} finally {
					dismissProgress();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_waiting_calls_by_zone);

		super.setupNavigationDrawer();
		super.refreshStatusInfo();

		Session session = LoginPrefs.getInstance(this).getLoginResponse();
		// Without a session the screen logs out and returns before any view is bound, so loadCalls
		// is never reached.
		if (session == null) {
			MyApplication.logoutToLogin(this, "invalid_session");
			return;
		}
		suid = session.host;

		errorLabel = (TextView) findViewById(R.id.lbl_error);
		fab = (FloatingActionButton) findViewById(R.id.fab);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		progressPanel = findViewById(R.id.pnl_progress);
		contentPanel = findViewById(R.id.pnl_content);
		emptyLabel = (TextView) findViewById(R.id.lbl_empty);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadCalls();
			}
		});

		setupRecycler();

		connectPanel = findViewById(R.id.pnl_feature_connect);

		// An inactive session shows the connect panel and skips the initial load.
		if (!isSessionActive()) {
			connectPanel.setVisibility(View.VISIBLE);
		} else {
			loadCalls();
		}
	}

	/**
	 * Keeps the given list by reference, so clearItems empties the same list object that was
	 * passed in.
	 */
	class ZoneAdapter
			extends RecyclerView.Adapter<ZoneAdapter.ZoneViewHolder> {
		private ArrayList<EntryListResponse.Entry> items;
		private String singularText;
		private String pluralText;

		public ZoneAdapter(ArrayList<EntryListResponse.Entry> items) {

			this.items = items;
			// Both strings are read once per adapter. pluralText is a format string that takes the
			// count.
			singularText = getResources().getString(R.string.order_count);
			pluralText = getResources().getString(R.string.orders_count);

		}

		public void clearItems() {
			if (items != null && items.size() > 0) {
				int size = items.size();
				items.clear();
				// size is captured before clearing because notifyItemRangeRemoved needs the old
				// count. For example, 4 rows are reported as removed from position 0 with a count
				// of 4. A null or empty list sends no notification.
				notifyItemRangeRemoved(0, size);
			}
		}

		@Override
		public ZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.row_waiting_call, parent, false);
			return new ZoneViewHolder(v);
		}

		@Override
		public void onBindViewHolder(ZoneViewHolder holder, int position) {

			final EntryListResponse.Entry entry = items.get(position);
			holder.zoneNameLabel.setText(entry.label);
			int orderCount = entry.count;
			// Only a count of exactly 1 uses the singular text, which is shown unformatted. A
			// count of 0 or more than 1 goes through pluralText, so 3 gives pluralText formatted
			// with 3.
			if (orderCount == 1) {

				holder.countLabel.setText(singularText);

			} else {

				holder.countLabel.setText(String.format(pluralText, orderCount));

			}


			// The listener is reset on each bind, so a recycled row opens the zone it now shows.
			// The list screen then finishes.
			holder
					.askButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							ActivityNavigator.openWaitingCallsMap(WaitingCallsByZoneAsListActivity.this, entry.id);
							finish();
						}
					});
		}

		@Override
		public int getItemCount() {
			return items != null ? items.size() : 0;
		}

		class ZoneViewHolder
				extends
				RecyclerView.ViewHolder {

			protected TextView zoneNameLabel;
			protected TextView countLabel;
			protected Button askButton;

			public ZoneViewHolder(View itemView) {
				super(itemView);

				zoneNameLabel = (TextView) itemView.findViewById(R.id.lbl_zone_name);
				countLabel = (TextView) itemView.findViewById(R.id.lbl_count);
				askButton = (Button) itemView.findViewById(R.id.btn_ask);

			}
		}
	}

}
