/*
 * Shows one day's availability slots in a list and lets the user update a slot through a remote
 * call. newInstance packs the day and a today flag into the arguments, onCreate unpacks them, and
 * onCreateView reads the local availability store for that day and binds the rows to a
 * TimeSlotAdapter. After a successful remote update, the local store is written, the list is
 * reloaded and an HTService binding is opened. The binding's callback then starts GPS or schedules
 * an alarm, depending on the acceptCalls setting. The service and serviceBound fields are shared
 * between the update path, the connection callback and onStop, which releases the binding.
 */
package app.reservation;

import com.android.volley.VolleyError;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.DateUtils;
import app.core.LoginPrefs;
import app.core.SettingsHolder;
import app.database.AvailabilityDao;

import com.pelterix.common.types.AvailabilityItem;
import com.pelterix.common.types.ContactRecord;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.KeyValuePair;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.service.HTService;
import com.pelterix.hyprapro.ui.AvailabilityActivity;
import com.pelterix.hyprapro.ui.AvailabilityAddActivity;

import ui.adapter.TimeSlotAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.android.volley.Response;

public class AvailabilityFragment extends Fragment {
    /**
     * Set to the host in onAttach and cleared in onDetach. The cast in onAttach fails at attach
     * time when the host does not implement OnFragmentInteractionListener.
     */
    private OnFragmentInteractionListener listener;

    ListView availabilityList;
    TimeSlotAdapter adapter;
    private View rootView;
    private Date selectedDate;
    private boolean isToday;

    /**
     * Set by the connection callback and cleared on disconnect or in onStop. updateAvailability
     * treats null as "not bound yet" and binds in that case.
     */
    HTService service = null;
    /**
     * Holds the result of bindService and is the only guard for the unbind in onStop.
     */
    boolean serviceBound = false;

    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast only works for the in-process binder that HTService hands out.
            HTService.LocalBinder b = (HTService.LocalBinder) binder;
            service = b.getService();
            // The setting is read when the connection arrives, not when the bind was requested.
            if (SettingsHolder.getInstance(getContext()).getSettings().acceptCalls)
                service.startGps(true, true);
            else
                service.scheduleGpsAlarm(0);
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // serviceBound is left as it is, so onStop still unbinds the binding that was made.
            service = null;
        }
    };

    private void showAvailabilities(ArrayList<AvailabilityItem> availabilities) {
        bindAvailabilities(availabilities);
    }

    private void bindAvailabilities(ArrayList<AvailabilityItem> coll) {
        // Views are looked up and a fresh adapter is built on every call, so each reload replaces
        // the whole list.
        availabilityList = (ListView) rootView.findViewById(R.id.listAvailability);
        LinearLayout layoutContent = (LinearLayout) rootView.findViewById(R.id.layout_content);
        // The content layout is only made visible here, which means it only appears once at least
        // one item has been loaded.
        layoutContent.setVisibility(View.VISIBLE);

        // A false isToday always maps to SlotDay.Tomorrow; there is no other day value.
        adapter = new TimeSlotAdapter(this, coll, isToday ? TimeSlotAdapter.SlotDay.ToDay : TimeSlotAdapter.SlotDay.Tomorrow);
        availabilityList.setAdapter(adapter);
    }

    public static AvailabilityFragment newInstance(Date date, boolean isToday) {
        AvailabilityFragment f = new AvailabilityFragment();
        Bundle b = new Bundle();
        // The date is stored as a compact day string, so only the day survives the round trip
        // through onCreate's parseCompactDay.
        b.putString("Date", DateUtils.formatCompactDay(date));
        b.putBoolean("IsToday", isToday);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_availability, container, false);
        // selectedDate was filled in onCreate, which runs before onCreateView.
        loadAvailabilities(selectedDate);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The add button is re-evaluated every time the fragment resumes, so it reflects the
        // current time.
        ImageButton button = (ImageButton) rootView.findViewById(R.id.btn_availability_add);
        // Today's page never offers adding a slot.
        if (isToday) {
            button.setVisibility(View.GONE);
            return;
        }

        Session session = LoginPrefs.getInstance(getActivity()).getLoginResponse();
        if (session == null) {
            // Without a session, the button keeps whatever visibility and click listener it
            // already had.
            return;
        }
        View.OnClickListener listener = null;

        String now = DateUtils.formatCompactTime(Calendar.getInstance().getTime());
        // Both values are strings, so compareTo orders them character by character. The button is
        // hidden once now sorts equal to or after session.deviceId.
        if (now.compareTo(session.deviceId) >= 0) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = (Activity) v.getContext();
                    Intent intent = new Intent(activity, AvailabilityAddActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Sent under the same "Date" key and compact day format that newInstance uses.
                    intent.putExtra("Date", DateUtils.formatCompactDay(selectedDate));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            };
        }
        // When the button is hidden, listener is still null here, so any earlier click handler is
        // removed.
        button.setOnClickListener(listener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinds only while a binding is held. Unbinding a connection that was never bound
        // throws IllegalArgumentException.
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
            service = null;
        }
    }

    /**
     * Uses the attached activity as context. It returns without touching the list when there is no
     * session or when the store returns null or nothing, so an empty day leaves any earlier list
     * on screen.
     */
    public void loadAvailabilities(Date selectedDate) {
        Context context = getActivity();
        Session response = LoginPrefs.getInstance(context).getLoginResponse();
        if (response == null) {
            return;
        }

        ArrayList<AvailabilityItem> items = AvailabilityDao.loadAvailabilities(selectedDate, context.getApplicationContext());
        if (items == null || items.size() == 0) {
            return;
        }

        showAvailabilities(items);
    }

    public void updateAvailability(String occurrenceId, ContactRecord attributes) {
        // The host must be an AvailabilityActivity; the progress shown next is dismissed in both
        // the success and the error listener.
        AvailabilityActivity activity = (AvailabilityActivity) getActivity();
        activity.showProgressTitled("", activity.getResources().getString(R.string.processing));

        final AvailabilityActivity finalActivity = activity;
        final ContactRecord finalAtr = attributes;
        String owner = AppSettings.getInstance(activity).getServiceUrl();
        OrderService.updateAvailability(activity.getApplicationContext(), occurrenceId, attributes, owner,
                new Response.Listener<KeyValuePair>() {
                    @Override
                    public void onResponse(KeyValuePair response) {
                        try {
                            // A null or empty key is treated as nothing to apply; the finally
                            // block still closes the progress.
                            if (response.key == null || response.key.isEmpty())
                                return;
                            // Null attributes take the failure branch, which shows response.value
                            // in a toast.
                            if (finalAtr != null) {
                                AvailabilityDao.updateAvailability(finalAtr, finalActivity);
                                Toast.makeText(finalActivity, "availability updated successfully", Toast.LENGTH_SHORT).show();
                                // A fragment left before the answer has no activity to reload
                                // with, and its onStop has run, so nothing would unbind a binding.
                                if (!isAdded())
                                    return;
                                // The reload date comes from finalAtr.phone parsed with
                                // parseCompactMinute.
                                loadAvailabilities(DateUtils.parseCompactMinute(finalAtr.phone));
                                // The first success while the fragment is added binds the service,
                                // and the connection callback then starts GPS or schedules the
                                // alarm. If already bound and offline, the alarm is scheduled here
                                // directly.
                                if (service == null) {
                                    Intent intent = new Intent(finalActivity, HTService.class);
                                    serviceBound = finalActivity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                                } else {
                                    if (!SettingsHolder.getInstance(getContext()).getSettings().acceptCalls)
                                        service.scheduleGpsAlarm(0);
                                }
                            } else {
                                Toast.makeText(finalActivity, "Could not update the occurence: " + response.value, Toast.LENGTH_SHORT).show();
                            }
                        } finally {
                            // The progress dialog closes on every path, including the early
                            // returns.
                            finalActivity.dismissProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // The error path only logs: no toast and no local write.
                            String message = "AvailabilityAdapter.updateAvailability - onErrorResponse";
                            if (error != null)
                                message += " : " + error.getMessage();
                            Log.e("HypraPro", message);
                        } finally {
                            finalActivity.dismissProgress();
                        }
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Does the same cast as the Activity overload; only the exception message differs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("HypraPro : Check for this name.... must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, selectedDate stays null and isToday stays false.
        if (getArguments() != null) {
            try {
                selectedDate = DateUtils.parseCompactDay(getArguments().getString("Date"));
                isToday = getArguments().getBoolean("IsToday");
            } catch (Exception e) {
                selectedDate = new Date();
                isToday = false;
            }
        }
    }


    /*
        Must be implemented by activities that contain this fragment.
    */
    public interface OnFragmentInteractionListener {
    }
}
