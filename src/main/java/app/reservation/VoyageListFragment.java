/*
 * Shows one reservation's activities, loaded from the local database, as a list, along with
 * buttons to start the voyage, open info, show more actions, cancel, and a popup menu. newInstance
 * stores the reservation id and vignette as arguments. onCreate reads them, loads the row typeface
 * and registers the reorder launcher. onCreateView then calls bindViews, which loads the
 * reservation, fills the header and list, and decides each button's visibility from the
 * reservation's detail flags. Starting runs confirmStart, then onStartConfirmed, then startVoyage;
 * startVoyage either stores the action locally or sends it and handles the reply, and both paths
 * end in markVoyageStarted. The adapter and its four view holders share the fragment's voyage and
 * typeface, so those must be set before rows are bound.
 */
package app.reservation;

import com.android.volley.VolleyError;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ActionValidator;
import app.core.AnimationHelper;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.OrderService;
import app.core.MessageDisplay;
import app.core.PrintState;

import com.pelterix.common.types.ServiceInfo;
import com.pelterix.common.types.StockItem;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.ResultHolder;
import com.pelterix.common.types.Leg;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.TextPayload;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MainUtils;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.service.HTService;
import com.pelterix.hyprapro.ui.BaseHyprActivity;
import com.pelterix.hyprapro.ui.ReorderActivitiesActivity;
import com.pelterix.hyprapro.ui.RoadmapActivity;
import com.pelterix.views.CurrencyEditText;
import com.pelterix.views.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

import app.config.LocationHelper;

import app.conditions.CancelReservationDialog;
import app.conditions.ConfirmDialog2;
import app.conditions.MessageDialog;
import app.conditions.ActionsDialog;

import app.database.ActionDao;
import app.database.CancelReasonDao;
import app.database.DatabaseHelper;
import app.database.LocationDao;
import app.database.OfflineActionDb;
import app.database.ReservationDao;
import app.database.VoyageTable;
import app.database.ReservationStore;

import app.base.BaseTripEditActivity;

import ui.dialogs.DialogFactory;


public class VoyageListFragment extends Fragment implements CancelReservationDialog.ReservationChangeListener,View.OnClickListener,PopupMenu.OnMenuItemClickListener
{
	/**
	 * Inflated layout set in onCreateView; bindViews reads every widget from it, so it must be set
	 * before bindViews runs.
	 */
	private View rootView;
	/**
	 * Loaded by bindViews and reloaded by markVoyageStarted. Row binding, the menu and startVoyage
	 * read it without a null check, which relies on bindViews finishing the activity when it is
	 * missing.
	 */
	private Voyage voyage;
	private RecyclerView recyclerView;
	private TextView completeLabel;
	private View infoButton;
	private View startButton;
	private View moreActionsButton;
	private View cancelButton;
	/**
	 * The cancel and more-actions dialogs are dismissed and cleared in onPause; the
	 * cancelled-reservation message is dismissed in onDestroy.
	 */
	CancelReservationDialog cancelDialog=null;
	ActionsDialog moreActionsDialog=null;
	MessageDialog cancelledDialog=null;
	/**
	 * Created in onCreate and applied to the time labels by every view holder constructor.
	 */
	private Typeface typeface;
	private ImageButton menuButton;
	/**
	 * Built on the first menu open and then reused, so the show-all and hide-completed toggles
	 * done in onMenuItemClick persist between openings.
	 */
	private PopupMenu actionsMenu;
	private String reservationId;
	/**
	 * True when the filtered list holds exactly one activity with sequence 29; it keeps the cancel
	 * button hidden.
	 */
	boolean onlyJokerActivity =false;
	/**
	 * Compared with the reservation's port code, ignoring case, to decide whether the header gets
	 * a code suffix.
	 */
	private String vignette;

	/**
	 * Resets the calculator's amount field; the second argument is the clicked button.
	 */
	private static void clearAmount(CurrencyEditText amount,View b)
	{
		amount.resetText();
	}
	
	/**
	 * Called from the dialog's show listener because AlertDialog buttons exist only once shown.
	 * Replacing the negative button's listener makes the reset button clear the amount without
	 * dismissing the dialog.
	 */
	private static void bindClearButton(final CurrencyEditText amount,DialogInterface di)
	{
		final AlertDialog d=(AlertDialog)di;
		d.getButton(DialogInterface.BUTTON_NEGATIVE)
			.setOnClickListener(b->clearAmount(amount,b));
	}
	
	/**
	 * A new adapter is built for every filter change or reload and swapped in, which also restarts
	 * its animation tracking.
	 */
	public class VoyageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		private final List<Leg> activities;
		
		/**
		 * Highest position already animated. For example, after rows up to 5 have animated,
		 * scrolling back to row 2 plays nothing.
		 */
		private int lastAnimatedPosition=-1;
		
		public VoyageAdapter(List<Leg> activities)
		{
			this.activities=activities;
		}
		
		/**
		 * Sequence 28 maps to 1 (break), 29 to 2 (joker), 100 to 3 (stop), and every other
		 * sequence to 0. These numbers must match onCreateViewHolder and the casts in
		 * onBindViewHolder.
		 */
		@Override
		public int getItemViewType(int position)
		{
			final Leg voyageActivity = activities.get(position);
			
			switch (voyageActivity.sequence) {
				case 28:
					return 1;
				case 29:
					return 2;
				case 100:
					return 3;
				default:
					switch (voyageActivity.contact.kind) {
						case "D":
						case "E":
							return 0;
						default:
							return 0;
					}
			}
			
		}
		
		@Override
		public int getItemCount()
		{
			// A null list shows as an empty list.
			if (activities==null)
				return 0;
			
			return activities.size();
		}
		
		/**
		 * A primary activity (isPrimary 1) always opens the service screen, whatever its sequence.
		 * Otherwise sequence 28 opens the break screen, and other sequences open by contact kind:
		 * "D" and "E" each go to their own screen, and any other kind does nothing.
		 */
		private void onActivityClicked(Leg voyageActivity,View rowView)
		{
			if (voyageActivity.isPrimary==1)//Service
				ActivityNavigator.openService(getActivity(), voyageActivity.id);
			else			
				switch (voyageActivity.sequence) {
					case 28:
						ActivityNavigator.openBreak(getActivity(), voyageActivity.id);
						break;
					default:
						switch (voyageActivity.contact.kind) {
							case "D":
								ActivityNavigator.openDebarquement(getActivity(), voyageActivity.id);
								break;
							case "E":
								ActivityNavigator.openEmbarquement(getActivity(), voyageActivity.id);
								break;
						}
						break;
				}
			
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,int position)
		{
			final boolean makeClickable;
			final Leg voyageActivity;
			final View child;
			// Despite its name, this holds the adapter position; it indexes the list and drives
			// the animation tracking.
			final int viewType=holder.getAdapterPosition();
			voyageActivity= activities.get(viewType);
			
			switch(voyageActivity.sequence)
			{
				case 28:
					makeClickable=true;
					((BreakActivityViewHolder) holder).bind(voyageActivity,viewType);
					child=((BreakActivityViewHolder) holder).rowView;
					break;
				case 29:
					makeClickable=false;
					((JokerActivityViewHolder) holder).bind(voyageActivity,viewType);
					child=((JokerActivityViewHolder) holder).rowView;
					break;
				case 100:
					makeClickable=true;
					((StopActivityViewHolder) holder).bind(voyageActivity,viewType);
					child=((StopActivityViewHolder) holder).rowView;
					break;
				default:
					// Rows of type 0 with a contact code other than D or E are bound but get no
					// click listener.
					switch (voyageActivity.contact.kind) {
						case "D":
						case "E":
							makeClickable=true;
							((VoyageRowViewHolder) holder).bind(voyageActivity,viewType);
							child=((VoyageRowViewHolder) holder).rowView;
							break;
						default:
							makeClickable=false;
							((VoyageRowViewHolder) holder).bind(voyageActivity,viewType);
							child=((VoyageRowViewHolder) holder).rowView;
							break;
					}
					break;
			}
			
			if (child==null)
				return;
			
			// The listener is set to null explicitly because a recycled view may still carry the
			// listener from an earlier, clickable row.
			if (makeClickable)
				child.setOnClickListener(v->onActivityClicked(voyageActivity,v));
			else
				child.setOnClickListener(null);
			
			// Animates only positions beyond the highest one animated so far, so each row animates
			// once per adapter.
			if (viewType>lastAnimatedPosition)
			{
				AnimationHelper.playAnimation(child);
				lastAnimatedPosition=viewType;
			}
		}

		/**
		 * Returns null for any type outside 0 to 3; getItemViewType only produces those four.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
		{
			View convertView;
			
			switch (viewType) {
				case 0:
					convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.row_voyage, parent, false);
					return new VoyageRowViewHolder(convertView);
				case 1:
					convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.row_break_activity, parent, false);
					return new BreakActivityViewHolder(convertView);
				case 2:
					convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.row_joker_activity, parent, false);
					return new JokerActivityViewHolder(convertView);
				case 3:
					convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stop_activity, parent, false);
					return new StopActivityViewHolder(convertView);
				default:
					break;
					
			}			
			
			return null;
		}
		
	
	}

	/**
	 * Registered in onCreate and launched from the reorder menu item; results arrive in
	 * onReorderResult.
	 */
	ActivityResultLauncher<Intent> reorderLauncher;
	/**
	 * Current filter: false means completed activities are hidden. Loads pass its negation as the
	 * hide-completed flag.
	 */
	private boolean showAllActivities=false;

	private void onReorderResult(ActivityResult result) {
		// Only RESULT_OK acts. The list is reloaded from the database with the current filter.
		if (result.getResultCode() == Activity.RESULT_OK) {
			final ArrayList<Leg> reordered= ReservationDao.loadVoyagesFiltered(reservationId,!showAllActivities,getContext());
			// Reuses the current filter, so reordering never changes whether completed rows are
			// shown; false discards the old adapter's views.
			recyclerView.swapAdapter(new VoyageAdapter(reordered),false);
		}
	}

	/**
	 * Holder for type 0 rows, which are embark or disembark activities keyed on the contact kind.
	 */
	public class VoyageRowViewHolder extends RecyclerView.ViewHolder
	{
		TextView timeLabel;
		TextView nameLabel;
		TextView addressLabel;
		TextView noteLabel;
		View infoPanel;
		TextView statusLabel;
		TextView discountLabel;
		View discountPanel;
		ImageView arrowImage;

		public Leg voyageActivity;
		public int position;
		public final View rowView;
		
		public VoyageRowViewHolder(View itemView)
		{
			super(itemView);
			rowView = itemView;
			arrowImage = itemView.findViewById(R.id.img_arrow);
			timeLabel = itemView.findViewById(R.id.lbl_time);
			timeLabel.setTypeface(typeface);
			nameLabel = itemView.findViewById(R.id.lbl_name);
			addressLabel = itemView.findViewById(R.id.lbl_address);
			noteLabel = itemView.findViewById(R.id.lbl_note);
			discountLabel = itemView.findViewById(R.id.lbl_discount);
			discountPanel = itemView.findViewById(R.id.pnl_discount);
			infoPanel = itemView.findViewById(R.id.pnl_info);
			statusLabel = itemView.findViewById(R.id.lbl_status);
		}
		
		private void bind(Leg voyageActivity,int position)
		{
			final String contactCode;
			final boolean embark;
			
			this.voyageActivity = voyageActivity;
			this.position=position;
			contactCode= voyageActivity.contact.kind;
			
			switch (contactCode)
			{
				// Any kind other than "E" falls through to the "D" branch, getting the grey left
				// arrow and counting as not embarking.
				default:
				case "D"://Débarquement
					embark = false;
					this.arrowImage.setImageResource(R.drawable.grey_arrow_left);
					break;
				case "E":
					embark = true;
					// Embark rows that are primary show the service icon, or a red-tinted stop
					// sign when the sequence is 100; non-primary embark rows show the green right
					// arrow.
					if (voyageActivity.isPrimary==1)
					{
						if (voyageActivity.sequence==100)
						{	
							arrowImage.setImageResource(R.drawable.ic_stop_sign);
							arrowImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.red), PorterDuff.Mode.SRC_IN);
						}
						else
							arrowImage.setImageResource(R.drawable.service);
					}
					else
						arrowImage.setImageResource(R.drawable.green_arrow_right);
					break;
			}
			
			// The note is hidden when empty so a recycled row does not keep a previous note.
			if (!TextUtils.isEmpty(this.voyageActivity.contact.note))
			{
				noteLabel.setVisibility(View.VISIBLE);
				LocationHelper.setHtmlText(this.noteLabel, this.voyageActivity.contact.note);
			}
			else
				noteLabel.setVisibility(View.GONE);
			
			// Disembark rows whose location has no coordinates show "--:--"; every other row shows
			// the formatted arrival time.
			this.timeLabel.setText(embark==false && !this.voyageActivity.location.hasCoordinates() ? "--:--" : this.voyageActivity.formatArriveTime(true));
			// Prefers the location name and falls back to its label when the name is empty.
			this.addressLabel.setText(TextUtils.isEmpty(this.voyageActivity.location.name)?this.voyageActivity.location.label: this.voyageActivity.location.name);
			this.nameLabel.setText(this.voyageActivity.contact.name);
			
			// Embark rows show the voyage discount when priority is non-zero. For priority 15 the
			// text ends in " -15%", and tapping it opens the calculator with 15.
			if (embark && voyage.priority!=0) {
				discountPanel.setVisibility(View.VISIBLE);
				discountLabel.setText(getResources().getString(R.string.msg_discount_ontrip)+" -" + voyage.priority + "%");
				discountLabel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDiscountCalculator(voyage.priority);
					}
				});
			}
			else
				discountPanel.setVisibility(View.GONE) ;

			// A done value of 1 always shows the no-load text. Primary rows map pending 1 to
			// started and 2 to completed. Non-primary rows with pending 1 show started when
			// embarking and completed when disembarking. Any other case hides the panel and
			// returns, skipping the final make-visible step.
			if (this.voyageActivity.status.done == 1) {
				this.statusLabel.setText(R.string.no_load);
			} else if (this.voyageActivity.isPrimary == 1) {
				switch (this.voyageActivity.status.pending) {
					case 1:
						this.statusLabel.setText(R.string.started);
						break;
					case 2:
						this.statusLabel.setText(R.string.completed);
						break;
					default:
						this.infoPanel.setVisibility(View.GONE);
						return;
				}
			} else {
				switch (this.voyageActivity.status.pending) {
					case 1:
						this.statusLabel.setText(embark ? R.string.started : R.string.completed);
						break;
					default:
						this.infoPanel.setVisibility(View.GONE);
						return;
				}
			}
			
			this.infoPanel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Holder for sequence 28 rows, which show an arrival-to-departure time range, a note and a
	 * status.
	 */
	public class BreakActivityViewHolder extends RecyclerView.ViewHolder
	{
		TextView timeStartLabel;
		TextView timeEndLabel;
		TextView noteLabel;
		View infoPanel;
		TextView statusLabel;
		
		public Leg voyageActivity;
		public int position;
		public final View rowView;
		
		public BreakActivityViewHolder(View itemView)
		{
			super(itemView);
			rowView = itemView;
			timeStartLabel = (TextView) rowView.findViewById(R.id.lbl_time_start);
			timeStartLabel.setTypeface(typeface);
			timeEndLabel = (TextView) rowView.findViewById(R.id.lbl_time_end);
			timeEndLabel.setTypeface(typeface);
			
			noteLabel = (TextView) rowView.findViewById(R.id.lbl_note);
			infoPanel = rowView.findViewById(R.id.pnl_info);
			statusLabel = (TextView) rowView.findViewById(R.id.lbl_status);
		}
		
		private void bind(Leg voyageActivity,int position)
		{
			this.voyageActivity = voyageActivity;
			this.position=position;
			
			
			if (!TextUtils.isEmpty(this.voyageActivity.contact.note))
			{
				noteLabel.setVisibility(View.VISIBLE);
				LocationHelper.setHtmlText(this.noteLabel, this.voyageActivity.contact.note);
			}
			else
				noteLabel.setVisibility(View.GONE);
			
			
			timeStartLabel.setText(this.voyageActivity.formatArriveTime(false));
			timeEndLabel.setText(this.voyageActivity.formatDepartureTime(false));



			// Pending 1 shows started and 2 shows completed; any other value hides the status
			// panel and returns before it could be made visible.
			switch (this.voyageActivity.status.pending) {
				case 1:
					this.statusLabel.setText(R.string.started);
					break;
				case 2:
					this.statusLabel.setText(R.string.completed);
					break;
				default:
					this.infoPanel.setVisibility(View.GONE);
					return;
			}
			
			
			this.infoPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holder for sequence 100 rows; it binds like the break holder and also shows the location
	 * name or label.
	 */
	public class StopActivityViewHolder extends RecyclerView.ViewHolder
	{
		TextView timeStartLabel;
		TextView timeEndLabel;
		TextView addressLabel;
		TextView noteLabel;
		View infoPanel;
		TextView statusLabel;
		
		public Leg voyageActivity;
		public int position;
		public final View rowView;
		
		public StopActivityViewHolder(View itemView)
		{
			super(itemView);
			rowView = itemView;
			timeStartLabel =  rowView.findViewById(R.id.lbl_time_start);
			timeStartLabel.setTypeface(typeface);
			timeEndLabel =  rowView.findViewById(R.id.lbl_time_end);
			timeEndLabel.setTypeface(typeface);
			
			addressLabel =  rowView.findViewById(R.id.lbl_address);
			noteLabel =  rowView.findViewById(R.id.lbl_note);
			infoPanel = rowView.findViewById(R.id.pnl_info);
			statusLabel =  rowView.findViewById(R.id.lbl_status);
		}
		
		private void bind(Leg voyageActivity,int position)
		{
			this.voyageActivity = voyageActivity;
			this.position=position;
			
			
			addressLabel.setText(TextUtils.isEmpty(this.voyageActivity.location.name) ? this.voyageActivity.location.label : this.voyageActivity.location.name);
			
			if (!TextUtils.isEmpty(this.voyageActivity.contact.note))
			{
				noteLabel.setVisibility(View.VISIBLE);
				LocationHelper.setHtmlText(this.noteLabel, this.voyageActivity.contact.note);
			}
			else
				noteLabel.setVisibility(View.GONE);
			
			
			timeStartLabel.setText(this.voyageActivity.formatArriveTime(false));
			timeEndLabel.setText(this.voyageActivity.formatDepartureTime(false));
			
			switch (this.voyageActivity.status.pending) {
				case 1:
					this.statusLabel.setText(R.string.started);
					break;
				case 2:
					this.statusLabel.setText(R.string.completed);
					break;
				default:
					this.infoPanel.setVisibility(View.GONE);
					return;
			}
			
			
			this.infoPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holder for sequence 29 rows. Binding sets only the note and time range, and onBindViewHolder
	 * gives these rows no click listener.
	 */
	public class JokerActivityViewHolder extends RecyclerView.ViewHolder
	{
		TextView timeStartLabel;
		TextView timeEndLabel;
		TextView noteLabel;
		View infoPanel;
		TextView statusLabel;
		
		public Leg voyageActivity;
		public int position;
		public final View rowView;
		
		public JokerActivityViewHolder(View itemView)
		{
			super(itemView);
			rowView = itemView;
			timeStartLabel =  rowView.findViewById(R.id.lbl_time_start);
			timeStartLabel.setTypeface(typeface);
			timeEndLabel =  rowView.findViewById(R.id.lbl_time_end);
			timeEndLabel.setTypeface(typeface);
			
			noteLabel =  rowView.findViewById(R.id.lbl_note);
			infoPanel = rowView.findViewById(R.id.pnl_info);
			statusLabel =  rowView.findViewById(R.id.lbl_status);
		}
		
		private void bind(Leg voyageActivity,int position)
		{
			this.voyageActivity = voyageActivity;
			this.position=position;
			
			
			if (!TextUtils.isEmpty(this.voyageActivity.contact.note))
			{
				noteLabel.setVisibility(View.VISIBLE);
				LocationHelper.setHtmlText(this.noteLabel, this.voyageActivity.contact.note);
			}
			else
				noteLabel.setVisibility(View.GONE);
			
			
			timeStartLabel.setText(this.voyageActivity.formatArriveTime(false));
			timeEndLabel.setText(this.voyageActivity.formatDepartureTime(false));
		}
	}


	/**
	 * Opens a dialog that applies the percentage to a typed amount. The close button keeps its
	 * default dismissal, and the reset button is rebound on show to clear the amount instead.
	 */
	public void showDiscountCalculator(int priority) {
		
		final View retryPanel=((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_discount_calculator, null);
		((EditText)retryPanel.findViewById(R.id.txt_discount)).setText(priority + " %");
		final CurrencyEditText finalAmount=retryPanel.findViewById(R.id.txt_final_amount);
		final CurrencyEditText amount=retryPanel.findViewById(R.id.txt_amount);
		amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Works in the field's raw long units with integer division, so the discount is
				// truncated. For example, raw 1999 at 15 percent gives 29985 / 100 = 299 off, for
				// a final 1700.
				final long a=amount.getRawValue();
				final long f=a-(priority*a)/100;
				finalAmount.setText(amount.formatValue(f));
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		final Dialog dlg= DialogFactory
							.createViewDialogRes(getActivity(),R.string.dialog_discount_calculator,retryPanel,R.string.close,null,R.string.reset,null,R.style.DialogAnimationShowFromBottom,R.style.AppDialog_Alert);
		// Forces the keyboard open only when the amount field actually took focus.
		if (amount.requestFocus())
			dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// Set before show so the listener fires when the buttons exist.
		dlg.setOnShowListener(d->bindClearButton(amount,d));
		dlg.show();
		
	}
	
	/**
	 * The "ruid" and "vignette" keys written here are the ones onCreate reads; arguments are kept
	 * when the system recreates the fragment.
	 */
	public static VoyageListFragment newInstance(String ruid,String vignette)
	{
		VoyageListFragment fragment=new VoyageListFragment();
		Bundle args = new Bundle();
		args.putString("ruid", ruid);
		args.putString("vignette", vignette);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/GlametrixBold.otf");

		// Without arguments both the reservation id and vignette stay null.
		if (getArguments()!=null)
		{
			this.reservationId=getArguments().getString("ruid");
			this.vignette = getArguments().getString("vignette");
		}

		// Registration happens in onCreate because the result API requires it before the fragment
		// is started.
		reorderLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onReorderResult);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = inflater.inflate(R.layout.fragment_voyage_list, container, false);
		bindViews();
		return this.rootView;
	}
	
	@Override
	public void onDestroy()
	{
		// Dismisses the cancelled-reservation message so its window does not outlive the fragment.
		if (cancelledDialog!=null && cancelledDialog.isShowing())
		{
			cancelledDialog.dismiss();
			cancelledDialog=null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Dialog references are cleared after dismissal so the next open creates fresh dialogs.
		if (cancelDialog!=null && cancelDialog.isShowing())
		{
			cancelDialog.dismiss();
			cancelDialog=null;
		}

		if (moreActionsDialog!=null && moreActionsDialog.isShowing())
		{
			moreActionsDialog.dismiss();
			moreActionsDialog=null;
		}

	}
	
	/**
	 * Runs from the confirmation's yes button. A missing stored session logs out with
	 * "invalid_session"; otherwise the start is attempted without forcing.
	 */
	private void onStartConfirmed(DialogInterface d,int which)
	{
		final Session session = LoginPrefs.getInstance(getContext()).getLoginResponse();
		if (session==null)
		{
			MyApplication.logoutToLogin(getActivity(), "invalid_session");
			return;
		}
		
		startVoyage(session.host,session.path,false);
	}

	private void handleStartResponse(String host, String path, TextPayload response)
	{
		// -20: invalid session, 1: success, 2: warning, 3: confirmation required, 0/-400/-450: failure
		switch (response.status)
		{
			case -20:
				MyApplication.logoutToLogin(getActivity(), "invalid_session");
				return;
			case -450:
				break;
			case 1:
				markVoyageStarted();
				return;
			case 2:
				MessageDisplay.showWarningMessage(getActivity(),response.message);
				return;
			case -400:
				break;
			case 3:
				// On confirmation the start is resent with force set to true, reusing the same
				// host and path.
				ConfirmDialog2.create(getActivity(), response.message, null, onConfirm->{
					if (onConfirm) startVoyage(host, path, true);
				}).show();
				return;
			case 0:
				break;
			default:
				return;
		}

		MessageDisplay.showErrorResource(getActivity(),R.string.error_operation_failed);
	}

	private void showStartError(VolleyError error) {
		MessageDisplay.showErrorDetails(getActivity(), error);
	}

	private void onCloseClicked(View v) {
		// Deletes a cancelled reservation (status 3) before leaving; any exception is swallowed,
		// so the navigation below still runs.
		try {
			if (voyage != null && voyage._MobileStatus_ == 3)
				ReservationDao.deleteReservation(getContext(), voyage.reservationUid);
		} catch (Exception e) {}

		Activity activity = getActivity();
		Intent roadmapIntent = new Intent(activity, RoadmapActivity.class);
		// CLEAR_TOP returns to an existing roadmap screen instead of stacking a new one, and the
		// host activity is finished afterwards.
		roadmapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(roadmapIntent);
		activity.finish();
	}

	private void markVoyageStarted()
	{
		// Opens a writable database, marks the reservation as started by the driver, then reloads
		// voyage so it reflects the new state. Both handles are closed in finally even if a step
		// throws.
		SQLiteOpenHelper db=null;
		SQLiteDatabase wdb=null;
		
		try
		{
			db=new DatabaseHelper(getContext());
			wdb=db.getWritableDatabase();
			ReservationDao.markStartedByDriver(reservationId, wdb);
			voyage = ReservationDao.findReservation(reservationId, wdb);
		}
		finally
		{
			if (wdb!=null)
				wdb.close();
			if (db!=null)
				db.close();
		}

		// The database update has already happened; only the screen changes are skipped when the
		// fragment is no longer attached, as can happen when a network reply arrives late.
		if (getActivity()==null)
			return;

		// Looks up the start button through the activity's view tree rather than rootView.
		View view = getActivity().findViewById(R.id.btn_start);
		view.setVisibility(View.GONE);
		view.setOnClickListener(null);
		MessageDisplay.showSuccessMessage(getActivity(),getResources().getString(R.string.operation_succeeded));

		// Opens the first pending activity. Sequence 29 opens nothing, 28 opens the break screen,
		// and others open the embark or disembark screen by contact kind. Unlike a row tap,
		// primary activities are not routed to the service screen here.
		Leg act=VoyageTable.findFirstPendingByReservation(reservationId,getActivity());
		if (act!=null)
		{
			switch (act.sequence)
			{
				case 29:
					break;
				case 28:
					ActivityNavigator.openBreak(getActivity(),act.id);
					break;
				default:
					switch (act.contact.kind) {
						case "E":
							ActivityNavigator.openEmbarquement(getActivity(),act.id);
							break;
						case "D":
							ActivityNavigator.openDebarquement(getActivity(),act.id);
							break;
					}
					break;
			}
		}
	}

	/**
	 * The menu's item visibility is read from voyage only on this first build, so later reloads of
	 * voyage do not change it.
	 */
	@SuppressLint("RestrictedApi")
	private void showActionsMenu() {

		if (actionsMenu==null)
		{
			actionsMenu=new PopupMenu(getContext(),menuButton);
			actionsMenu.getMenuInflater().inflate(R.menu.menu_actions_on_voyage_list, actionsMenu.getMenu());
			final Menu menu = actionsMenu.getMenu();
			final MenuItem mnuAddStop=menu.findItem(R.id.mnu_voyage_list_add_stop);
			
			// Add-stop and reorder are only ever made visible here, so when their flag is not 1
			// they keep their default visibility from the menu resource.
			if (voyage.details.fareCode==1)
			{
				mnuAddStop.setVisible(true);
				LocationHelper.tintMenuIcon(getContext(),mnuAddStop, R.color.red);
			}
			
			menu.findItem(R.id.mnu_voyage_list_add_passenger).setVisible(voyage.details.classCode==1);
			
			MenuItem mnuReorderActivity=menu.findItem(R.id.mnu_voyage_list_reorder_activity);
			
			if (voyage.details.infantCount==1)
			{
				mnuReorderActivity.setVisible(true);
				LocationHelper.tintMenuIcon(getContext(), mnuReorderActivity, R.color.accent);
			}

			MenuCompat.setGroupDividerEnabled(menu,true);
			
			// setOptionalIconsVisible is restricted API, hence the lint suppression; any failure
			// is ignored and only leaves the icons hidden.
			try{
				if (menu instanceof MenuBuilder)
					((MenuBuilder)menu).setOptionalIconsVisible(true);
			}catch(Exception e){}
			
			actionsMenu.setOnMenuItemClickListener(this);
		}

		actionsMenu.show();
		
	}
	
	private void showMoreActionsDialog()
	{
		// A new dialog is built on each press and kept in the field so onPause can dismiss it.
		moreActionsDialog=new ActionsDialog(getContext(),null, voyage);
		moreActionsDialog.show();
	}
	
	private void confirmStart() {
		
		// Yes runs onStartConfirmed; no has no listener and just closes the dialog.
		DialogFactory.createTwoButtonDialogRes(getContext(), R.string.dialog_confirmation, R.string.msg_start_reservation, R.string.yes, (d, b)->onStartConfirmed(d, b), R.string.no, null,R.style.DialogAnimationShowFromBottom, 0)
		.show();
	}

	@Override
	public void onClick(View v) {
		// Handles the info, start, more-actions and menu buttons, which bindViews registers with
		// this fragment as listener.
		switch (v.getId()) {
			case R.id.btn_info_perception:
				ActivityNavigator.openInfoPerceptionReservation(getActivity(), reservationId);
				break;
			case R.id.btn_start:
				confirmStart();
				break;
			case R.id.btn_more_actions:
				showMoreActionsDialog();
				break;
			case R.id.btn_menu:
				showActionsMenu();
				break;
		}
	}

	private void startVoyage(final String host,final String path, final boolean force)
	{
		final Context ctx=getContext();
		// Builds the start action for this reservation; force is carried into the record so a
		// confirmed retry differs from the first attempt.
		final TaskRecord action = TaskRecord.create(path, null, "R", 11, reservationId, null,force);


		// Decides both whether the background service can handle the action and which local store
		// receives it.
		final boolean STM_MODE=voyage.isStmMode();


		// In this path the action is queued locally and the voyage is marked started at once,
		// without waiting for a server reply. A failed pending-records check shows its message and
		// stops before anything is stored.
		if (voyage.details.terminal ==1 && HTService.canRun(STM_MODE,ctx)) {
			ResultHolder<Boolean> check = ActionValidator.validateNoPendingRecords(ctx);

			if (!check.value) {
				MessageDisplay.showWarningMessage(getActivity(), check.message);
				return;
			}

			// The action is stored locally and handled by the service instead of being sent now
			if (STM_MODE)
				LocationDao.insertLocation(host, null, AppSettings.getInstance(ctx).getCurrentVignette(ctx), PrintState.status, action, ctx);
			else
				OfflineActionDb.insertAction(action, ctx);

			markVoyageStarted();
		}
		else {
			// Otherwise the action is sent to the configured service URL, and the reply goes to
			// handleStartResponse with the same host and path so a forced retry can reuse them.
			OrderService.performAction(ctx.getApplicationContext(), host, action, null, AppSettings.getInstance(ctx).getServiceUrl(),
					(response)->handleStartResponse(host, path, response),
					(httpResponse)->{
						showStartError(httpResponse);
					}
			);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		final int id=item.getItemId();		
		switch(id)
		{
			case R.id.mnu_voyage_list_add_stop:
				BaseTripEditActivity.startAddStop(getActivity(), reservationId, voyage.transportMode);
				return true;
			case R.id.mnu_voyage_list_add_passenger:
				BaseTripEditActivity.startAddPassenger(getActivity(), reservationId, voyage.transportMode);
				return true;
			case R.id.mnu_voyage_list_reorder_activity:
				// The result is delivered to onReorderResult, which reloads the list.
				ReorderActivitiesActivity.startForResult(getContext(), reorderLauncher, reservationId);
				return true;
			case R.id.mnu_voyage_list_show_all:
				final ArrayList<Leg> allActivities= ReservationDao.loadVoyagesFiltered(reservationId,false,getContext());
				showAllActivities=true;
				recyclerView.swapAdapter(new VoyageAdapter(allActivities),false);
				// With all activities shown the completion label is hidden; after hiding completed
				// ones, it appears only when nothing is left.
				completeLabel.setVisibility(View.GONE);
				Menu theMenu=actionsMenu.getMenu();
				theMenu.findItem(R.id.mnu_voyage_list_show_all).setVisible(false);
				theMenu.findItem(R.id.mnu_voyage_list_hide_completed).setVisible(true);
				return true;
			case R.id.mnu_voyage_list_hide_completed:
				final ArrayList<Leg> filteredActivities= ReservationDao.loadVoyagesFiltered(reservationId,true,getContext());
				showAllActivities=false;
				recyclerView.swapAdapter(new VoyageAdapter(filteredActivities),false);
				completeLabel.setVisibility(filteredActivities.size()==0?View.VISIBLE:View.GONE);
				theMenu=actionsMenu.getMenu();
				theMenu.findItem(R.id.mnu_voyage_list_hide_completed).setVisible(false);
				theMenu.findItem(R.id.mnu_voyage_list_show_all).setVisible(true);
				return true;
			default:
				break;
		}
		return false;
	}
	/**
	 * Called from onCreateView. If the reservation is missing, it finishes the host activity and
	 * stops, leaving the rest of the screen unset.
	 */
	public void bindViews()
	{
		this.completeLabel= rootView.findViewById(R.id.lbl_complete);
		
		Context ctx = rootView.getContext();
		this.voyage = ReservationDao.getReservation(this.reservationId, ctx);
		
		if (this.voyage == null)
		{
			getActivity().finish();
			return;
		}
		
		TextView lblService= rootView.findViewById(R.id.lbl_service);
		String serviceLabel=this.voyage.address;

		// A null vignette never matches, so the suffix is added. For example, with port code ABC
		// and a different vignette, the header reads the address followed by " (ABC)".
		if (!this.voyage.portCode.equalsIgnoreCase(vignette))
			serviceLabel+=String.format(" (%s)",this.voyage.portCode);
		
		lblService.setText(serviceLabel);
		
		((TextView) rootView.findViewById(R.id.lbl_ref)).setText("/ " + voyage.voyageUid);

		TextView lblError= rootView.findViewById(R.id.lbl_error);
		ExpandableTextView voyageNoteLabel= rootView.findViewById(R.id.expand_text_view);

		recyclerView= rootView.findViewById(R.id.recycler_view);

		infoButton= rootView.findViewById(R.id.btn_info_perception);

		startButton= rootView.findViewById(R.id.btn_start);
		moreActionsButton= rootView.findViewById(R.id.btn_more_actions);
		cancelButton= rootView.findViewById(R.id.btn_cancelation);
		menuButton= rootView.findViewById(R.id.btn_menu);

		// Status 3: the reservation was cancelled
		if (this.voyage._MobileStatus_ == 3)
		{
			this.recyclerView.setVisibility(View.GONE);
			this.cancelButton.setVisibility(View.GONE);
			this.infoButton.setVisibility(View.GONE);
			this.startButton.setVisibility(View.GONE);
			this.moreActionsButton.setVisibility(View.GONE);
			this.menuButton.setVisibility(View.GONE);
			voyageNoteLabel.setVisibility(View.GONE);
			ReservationDao.deleteReservation(getContext(), this.reservationId);

			cancelledDialog = MessageDialog.showMessage(getActivity(),String.format(getResources().getString(R.string.msg_reservayion_x_cancelled), voyage.voyageUid));

			return;
		}

		this.menuButton.setOnClickListener(this);

		lblError.setVisibility(View.GONE);
		
		if (!TextUtils.isEmpty(this.voyage.carrierCode))
		{
			voyageNoteLabel.setVisibility(View.VISIBLE);
			MainUtils.setHtmlText(voyageNoteLabel, voyage.carrierCode);
		}
		else
			voyageNoteLabel.setVisibility(View.GONE);
	
		
		// The initial load hides completed activities, matching showAllActivities starting as
		// false.
		final ArrayList<Leg> activities= ReservationDao.loadVoyagesFiltered(reservationId,true, ctx);

		if (activities.size()==1 && activities.get(0).sequence==29)
			onlyJokerActivity=true;
		
		this.recyclerView.setLayoutManager(new LinearLayoutManager(ctx));

		VoyageAdapter adapter = new VoyageAdapter(activities);
		
		this.recyclerView.setAdapter(adapter);
		
		// With gate 1 the completion text depends on the stored stock record: minStock 0 gives one
		// message, any other value a second, and no record the generic text. The start button
		// shows only when rowNumber is 0, and more actions only when summaries exist for this
		// transport mode.
		if (this.voyage.details.gate == 1)
		{
			if (activities.size()==0)
			{
				StockItem stock=ReservationStore.findReservation(reservationId, getContext());

				completeLabel.setVisibility(View.VISIBLE);
				if (stock!=null)
					completeLabel.setText(stock.minStock==0?R.string.msg_activities_completed_not_info_perception:R.string.msg_activities_info_perception_completed);
				else
					completeLabel.setText(R.string.msg_activities_completed);
			}
			else
				completeLabel.setVisibility(View.GONE);
			
			this.infoButton.setVisibility(View.VISIBLE);
			this.infoButton.setOnClickListener(this);
			
			if (this.voyage.details.rowNumber ==0)
			{
				this.startButton.setVisibility(View.VISIBLE);
				this.startButton.setOnClickListener(this);
			}
			else
			{
				this.startButton.setVisibility(View.GONE);
				this.startButton.setOnClickListener(null);
			}

			if (ActionDao.countSummaries(this.voyage.transportMode, "R", getContext())>0)
			{
				this.moreActionsButton.setVisibility(View.VISIBLE);
				this.moreActionsButton.setOnClickListener(this);
			}
			else
			{
				this.moreActionsButton.setVisibility(View.GONE);
			}
		}
		else
		{
			// Without gate 1 every action button is hidden here, but the cancel check below can
			// still show the cancel button again.
			if (activities.size()==0)
			{
				completeLabel.setVisibility(View.VISIBLE);
				completeLabel.setText(R.string.msg_activities_completed);
			}
			else
				completeLabel.setVisibility(View.GONE);
			
			this.infoButton.setVisibility(View.GONE);
			this.infoButton.setOnClickListener(null);
			this.startButton.setVisibility(View.GONE);
			this.startButton.setOnClickListener(null);
			
			this.moreActionsButton.setVisibility(View.GONE);
			this.moreActionsButton.setOnClickListener(null);
			
			this.cancelButton.setVisibility(View.GONE);
		}
		
		rootView.findViewById(R.id.btn_close).setOnClickListener(this::onCloseClicked);
		
		// The cancel button shows only when the list is not a lone joker activity, the reservation
		// status is 0, the first activity is neither pending nor done, and at least one cancel
		// reason is stored.
		if (!onlyJokerActivity && this.voyage.status == 0 && activities.size()>0 && activities.get(0).status.pending <=0 && activities.get(0).status.done!=1 && CancelReasonDao.countCancelReasons(getContext())>0)
		{
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cancelDialog = new CancelReservationDialog(getActivity(), voyage, VoyageListFragment.this);
					cancelDialog.show();
				}
			});
		}
		else
			cancelButton.setVisibility(View.GONE);
		
		// Runs after the visibility above so it can override it; the childCount check then hides
		// cancel once more.
		updateActionButtons();
		
		if (voyage.details.childCount ==1)
			if (cancelButton.getVisibility()==View.VISIBLE)
				cancelButton.setVisibility(View.GONE);
	}

	private void updateActionButtons()
	{
			// Requires the host to be a BaseHyprActivity. When the reservation does not belong to
			// the current vignette, all four action buttons are hidden.
			if (!((BaseHyprActivity) getActivity()).isCurrentVignette(voyage)) {
				startButton.setVisibility(View.GONE);
				moreActionsButton.setVisibility(View.GONE);
				infoButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			}
	}

	@Override
	public void onReservationCancelled(ArrayList<ServiceInfo> cancelReason,String noLoadCode, boolean atCompanyLevel, boolean cancellationConfirmed) {
		
		// Called back by the cancel dialog; it forwards the chosen reasons and flags to the host's
		// service selection and does nothing if the fragment is detached.
		BaseHyprActivity activity=(BaseHyprActivity) getActivity();
		if (activity!=null)
			activity.showServiceSelection(getContext(), cancelReason, noLoadCode,atCompanyLevel, cancellationConfirmed);
	}
}
