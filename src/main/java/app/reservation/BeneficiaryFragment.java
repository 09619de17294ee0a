/*
 * Lists a reservation's RouteStop rows in a RecyclerView and, unless the host Itinerary is
 * submitted, opens an edit dialog when a row is clicked. The dialog is filled from the stop, from
 * the host's detail and type items, and from a fixed choice of 1 to 3 places. Its confirm logic
 * sits in BeneficiaryDialogShowListener and BeneficiaryDialogConfirmListener, which write back
 * into the same RouteStop and refresh the list through getListAdapter. The ruid argument is used
 * to look up the reservation lazily, and its rank decides whether the dialog's switch can be
 * toggled.
 */
package app.reservation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AnimationHelper;

import com.pelterix.common.types.StatusMessage;
import com.pelterix.common.types.FlaggedResult;
import com.pelterix.common.types.RouteStop;
import com.pelterix.common.types.StockItem;
import com.pelterix.hyprapro.R;
import com.pelterix.views.CurrencyEditText;

import java.util.ArrayList;
import java.util.List;

import app.database.ReservationStore;

import ui.dialogs.DialogFactory;

import ui.adapter.BeneficiaryAdapter;
import ui.adapter.ItemSpinnerAdapter;
import ui.adapter.PaymentSpinnerAdapter;

import perception.Itinerary;

public class BeneficiaryFragment extends Fragment {
    RecyclerView recyclerView;
    String ruid;
    /**
     * Cached after the first successful lookup; a null result is looked up again on each dialog
     * open.
     */
    StockItem perceptionInfo = null;

    /**
     * The host activity must be an Itinerary; index is the row's position, and row 0 gets a locked
     * switch.
     */
    private void showEditDialog(final RouteStop beneficiary, int index) {
        Activity context = getActivity();
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_edit_beneficiary, null);

        List<FlaggedResult> stops = beneficiary.getStops();
        // The stop's own list is preferred; the host's detail items are used only when it is
        // empty.
        if (stops.size() == 0)
            stops = ((Itinerary) context).getDetailItems();

        if (stops.size() == 0) {
            // The placeholder (code -1, not flagged) is added to whichever list was returned, so
            // the spinner is never empty.
            stops.add(new FlaggedResult(-1, "N/A", false));
        }
        Spinner spnPayments = (Spinner) dialogView.findViewById(R.id.spn_payment);
        final PaymentSpinnerAdapter adapter = new PaymentSpinnerAdapter(context, stops);
        spnPayments.setAdapter(adapter);
        // An id that is not found selects the first entry.
        int selectedIndex = adapter.indexOfId(beneficiary.currentStopId);
        if (selectedIndex < 0)
            spnPayments.setSelection(0, true);
        else
            spnPayments.setSelection(selectedIndex, true);

        final View pnlAutreMontant = dialogView.findViewById(R.id.pnl_autre_montant);
        final CurrencyEditText txtOtherAmount = (CurrencyEditText) dialogView.findViewById(R.id.txt_autre_montant);
        // Prefilled even while the panel is hidden, so it already holds the stored amount if a
        // flagged choice is picked.
        txtOtherAmount.setAmount(beneficiary.distance);

        if (beneficiary.isStopEnabled(beneficiary.currentStopId))
            pnlAutreMontant.setVisibility(View.VISIBLE);

        // Picking a flagged entry shows the amount panel and forces the soft keyboard when focus
        // is granted; other entries hide it.
        spnPayments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FlaggedResult selectedItem = (FlaggedResult) adapter.getItem(position);
                if (!selectedItem.flagged)
                    pnlAutreMontant.setVisibility(View.GONE);
                else {
                    pnlAutreMontant.setVisibility(View.VISIBLE);
                    if (txtOtherAmount.requestFocus()) {
                        Window window = getActivity().getWindow();
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        List<StatusMessage> armchairs = ((Itinerary)context).getTypeItems();
        // Same placeholder rule as for the payment list, so this spinner is never empty either.
        if (armchairs.size() == 0) {
            armchairs.add(new StatusMessage(-1, "N/A"));
        }
        Spinner spnArmchair = (Spinner) dialogView.findViewById(R.id.spn_armchair);
        ItemSpinnerAdapter itemSpinnerAdapter = new ItemSpinnerAdapter(context, armchairs);
        spnArmchair.setAdapter(itemSpinnerAdapter);
        selectedIndex = itemSpinnerAdapter.indexOfId(beneficiary.startId);
        if (selectedIndex < 0)
            spnArmchair.setSelection(0, true);
        else
            spnArmchair.setSelection(selectedIndex, true);

        List<StatusMessage> places = new ArrayList<>();
        // Builds three choices whose ids match their labels: 1, 2 and 3.
        for (int i = 1; i <= 3; i++)
            places.add(new StatusMessage(i, i+""));

        Spinner spnNbrPlaces = (Spinner) dialogView.findViewById(R.id.spn_nbr_places);
        itemSpinnerAdapter = new ItemSpinnerAdapter(context, places);
        spnNbrPlaces.setAdapter(itemSpinnerAdapter);
        // A negative endId, or an id not in 1 to 3, selects "1".
        if (beneficiary.endId < 0) {
            spnNbrPlaces.setSelection(0, true);
        } else {
            selectedIndex = itemSpinnerAdapter.indexOfId(beneficiary.endId);
            if (selectedIndex < 0)
                selectedIndex = 0;
            spnNbrPlaces.setSelection(selectedIndex, true);
        }

        final SwitchCompat aSwitch = (SwitchCompat) dialogView.findViewById(R.id.switch1);
        aSwitch.setChecked(beneficiary.sequence == 1);
        // The first row's switch is locked and has no listener.
        if (index == 0) {
            aSwitch.setClickable(false);
            aSwitch.setOnCheckedChangeListener(null);
        } else {
            if (perceptionInfo == null) {
                perceptionInfo = ReservationStore.findReservation(ruid, getContext());
            }
            // The switch can be toggled when no reservation is found or its rank is 1; otherwise
            // it is locked and gets no listener.
            boolean isFirst = perceptionInfo == null || perceptionInfo.rank == 1;
            aSwitch.setClickable(isFirst);
            if (isFirst) {
                aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        if (checked) {
                            View pnlExtra = dialogView.findViewById(R.id.pnl);
                            AnimationHelper.setVisible(pnlExtra);
                        } else {
                            View pnlExtra = dialogView.findViewById(R.id.pnl);
                            AnimationHelper.setInvisible(pnlExtra);
                        }
                    }
                });
            }
        }

        // The initial panel state follows sequence, whether or not the switch can be toggled.
        if (beneficiary.sequence == 1) {
            View pnlExtra = dialogView.findViewById(R.id.pnl);
            AnimationHelper.setVisible(pnlExtra);
        } else {
            View pnlExtra = dialogView.findViewById(R.id.pnl);
            AnimationHelper.setInvisible(pnlExtra);
        }

        // Both buttons get null listeners here; the positive one is replaced in onShow.
        AlertDialog dialog = DialogFactory.createViewDialog(
                context, beneficiary.name, dialogView, android.R.string.ok,
                null, android.R.string.cancel, null,
                R.style.DialogAnimationShowFromBottom, R.style.AppDialog_Alert);

        final AlertDialog finalDialog = dialog;
        final BeneficiaryFragment fragment = this;
        dialog.setOnShowListener(new BeneficiaryDialogShowListener(fragment, finalDialog, dialogView, aSwitch, spnPayments, txtOtherAmount, beneficiary, spnArmchair, spnNbrPlaces));

        // Showing the dialog fires onShow, which wires up the confirm listener.
        dialog.show();
    }

    final BeneficiaryAdapter getListAdapter() {
        // Assumes setupRecyclerView has already set a BeneficiaryAdapter.
        return (BeneficiaryAdapter) recyclerView.getAdapter();
    }

    private void onEditItem(int index, View v) {
        RouteStop beneficiary = getListAdapter().getItem(index);
        showEditDialog(beneficiary, index);
    }

    private void onLockedItemClick(int index, View v) {
        Toast.makeText(getContext(), R.string.msg_info_perception_locked, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static BeneficiaryFragment newInstance(int sectionNumber, String sid) {
        BeneficiaryFragment f = new BeneficiaryFragment();
        Bundle b = new Bundle();
        b.putInt("section_number", sectionNumber);
        b.putString("ruid", sid);
        f.setArguments(b);
        return f;
    }

    private void setupRecyclerView(View rootView) {
        Itinerary activity = (Itinerary) getActivity();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        // The adapter takes its rows from the host Itinerary.
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(getContext().getApplicationContext(), activity);
        recyclerView.setAdapter(adapter);
        // isSubmitted is read once when the view is created, so a later change needs a new view to
        // switch handlers.
        BeneficiaryAdapter.OnItemClickListener listener = activity.isSubmitted()
         ?  (int index, View v) -> onLockedItemClick(index, v)
         :  (int index, View v) -> onEditItem(index, v);
        adapter.setClickListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_beneficiary, container, false);
        setupRecyclerView(rootView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 200 with RESULT_OK refreshes the list.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            getListAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; ruid is later used for the reservation
        // lookup.
        ruid = getArguments().getString("ruid");
    }
}
