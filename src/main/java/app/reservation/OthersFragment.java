/*
 * Shows the host Itinerary's details as four card views (a payment card, two point cards and a
 * driver-note card), each handed the host when the view is created.
 */
package app.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.views.InfoPerceptionPointCardView;
import com.pelterix.hyprapro.views.VoyageInfoPerceptionDriverNoteCardView;
import com.pelterix.hyprapro.views.VoyageInfoPerceptionPaymentCardView;

import perception.Itinerary;

public class OthersFragment extends Fragment {

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static OthersFragment newInstance(int sectionNumber) {
        // The section number is stored in the arguments; onCreateView does not read it.
        OthersFragment fragment = new OthersFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_others, container, false);

        VoyageInfoPerceptionPaymentCardView cardView = (VoyageInfoPerceptionPaymentCardView) rootView.findViewById(R.id.paymentCardView);
        // The host activity must be an Itinerary, or this cast fails.
        cardView.setInfoPerception((Itinerary) getActivity());

        InfoPerceptionPointCardView pointCardView =  (InfoPerceptionPointCardView) rootView.findViewById(R.id.embarquementCardView);
        // The same card class is used for two ids, bound with true for embarquementCardView and
        // false for debarquementCardView.
        pointCardView.bind((Itinerary) getActivity(), true);

        pointCardView =  (InfoPerceptionPointCardView) rootView.findViewById(R.id.debarquementCardView);
        pointCardView.bind((Itinerary) getActivity(), false);

        VoyageInfoPerceptionDriverNoteCardView driverNoteCardView = (VoyageInfoPerceptionDriverNoteCardView) rootView.findViewById(R.id.driverNoteCardView);
        // Every card reads directly from the host, so the cards reflect its state at the time of
        // creation.
        driverNoteCardView.setInfoPerception((Itinerary) getActivity());

        return rootView;
    }
}
