/*
 * Shows one category of quote requests, where the category number 1 to 4 picks both the title and
 * the list read from the response. In categories 1 and 2 the user can also cancel an offer.
 * loadQuotes fetches the list through OrderService, and onQuotesLoaded hands the matching list to
 * a QuoteAdapter and shows the empty panel when it is empty. For category 3 with several cars, a
 * spinner picks which vignette is loaded. Categories 1 and 3 also run a Handler chain that rebinds
 * the list every minute. A "requestKey" result with refresh set, as QuoteOfferFragment posts,
 * triggers a reload.
 */
package app.quote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.adapter.ItemSpinnerAdapter;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.database.AllowedCarQueries;
import app.callbacks.CountClickListener;
import com.android.volley.VolleyError;
import app.quotes.QuoteAdapter;

import com.pelterix.common.types.Session;
import com.pelterix.common.types.NamedOption;
import com.pelterix.common.types.ProfileRecord;
import com.pelterix.common.types.ServiceCatalog;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;
import java.util.Locale;

import ui.dialogs.ServiceDialogs;

public class QuoteRequestListFragment extends Fragment {
    /**
     * Shared progress and session callback. It is set through setProgressListener, not restored
     * from the arguments, and it is also handed to the adapter.
     */
    private CountClickListener progressListener;
    /**
     * Set once the first setupViews is done. A later view recreation, for example after coming
     * back from the back stack, reuses the kept adapter instead of reloading.
     */
    private boolean loaded = false;
    private QuoteAdapter adapter;
    private int columnCount = 1;
    private String currencySymbol = "";
    /**
     * Values 1 to 4 pick the title in setupViews, the response list in onQuotesLoaded and whether
     * auto-refresh runs. Only 1 and 2 allow cancelling.
     */
    private int category;
    Spinner spinner;
    ItemSpinnerAdapter spinnerAdapter;
    RecyclerView recyclerView;
    View emptyPanel;
    final int refreshInterval=60000; // Refresh every 60 seconds
    /**
     * Created in onCreate only for categories 1 and 3, so a null handler means no auto-refresh
     * wherever it is checked.
     */
    private Handler handler = null;
    /**
     * Vignette from the arguments. Loads and cancels use it when no spinner choice applies.
     */
    String vignette;

    public QuoteRequestListFragment() {
    }


    /**
     * Only categories 1 and 2 have a cancel confirmation; any other category returns before the
     * dialog, so clicks there do nothing. After a cancel, the reload uses the spinner's choice
     * when the spinner has items, and the argument vignette otherwise.
     */
    private void confirmCancel(String request) {
        int msgID = 0;
        switch (category) {
            case 1:
                msgID = R.string.quote_confirm_cancel_my_offer;
                break;
            case 2:
                msgID = R.string.quote_confirm_cancel_my_accepted_offer;
                break;
            default:
                return;
        }
        ServiceDialogs.showConfirmDialogRes(getActivity(), R.string.confirm, msgID, new ServiceDialogs.ChoiceCallback() {
            @Override
            public void onPositive() {
                String vignetteID;
                if(spinnerAdapter==null||spinnerAdapter.isEmpty())
                    vignetteID=vignette;
                else vignetteID=((NamedOption)spinner.getSelectedItem()).name;
                cancelOffer(request,vignetteID,getContext());
            }

            @Override
            public void onNegative() {
                // Do nothing
            }
        });
    }

    /**
     * Sends the cancel request. onCancelResult receives the vignette so it can reload the same
     * list. Any message already on screen is dismissed first. Only the stored login response is
     * checked here.
     */
    private void cancelOffer(String  request,String vignette,Context context) {
        MessageDisplay.dismissIfShowing();
        LoginPrefs prefs=LoginPrefs.getInstance(context);
        Session response= prefs.getLoginResponse();
        if(response==null) {
            MyApplication.logoutToLogin(getActivity(), "invalid_session");
            return;
        }
        progressListener.onProgressChanged(true);
        AppSettings settings=AppSettings.getInstance(context);
        String companyID= settings.getServiceUrl();
        String localeName= Locale.getDefault().getLanguage();
        OrderService.cancelQuoteRequestOffer(context, response.host, request, localeName,companyID,
                result -> QuoteRequestListFragment.this.onCancelResult(vignette,result),
                this::onError);
    }

    /**
     * Runs each time the view is created. The adapter is built once and kept when the view is
     * recreated; its uid is looked up from the argument vignette. Example: a column count of 2
     * gives a two-column grid, while 0 or 1 gives a single-column list.
     */
    private void setupViews(View view) {
        Context context= getContext();

        TextView titleView=view.findViewById(R.id.lbl_title);
        switch (category) {
            case 1:
                titleView.setText(R.string.quote_request_category_my_offers);
                break;
            case 2:
                titleView.setText(R.string.quote_request_category_my_accepted_offers);
                break;
            case 3:
                titleView.setText(R.string.quote_request_category_in_progress);
                break;
            case 4:
                titleView.setText(R.string.quote_request_category_closed);
                break;
        }
        view.findViewById(R.id.btn_close).setOnClickListener(v1 -> onCloseClick(v1));
        spinner=view.findViewById(R.id.spinner);
        recyclerView = view.findViewById(R.id.list);
        emptyPanel = view.findViewById(R.id.pnl_empty);
        recyclerView.setLayoutManager(columnCount <= 1 ? new LinearLayoutManager(context) : new GridLayoutManager(context, columnCount));
        if(adapter==null) {
            String carUID= AllowedCarQueries.findUidByVignette(vignette,getContext());
            adapter = new QuoteAdapter(new ArrayList<>(),carUID, currencySymbol, category, progressListener,(item)->onItemClick(item));
        }
        recyclerView.setAdapter(adapter);

        String vignetteName=vignette;
        // The spinner appears only for category 3 with more than one allowed car. Its selection,
        // which setupSpinner sets to the argument vignette when a name matches, decides what the
        // first load fetches.
        if(category==3&& AllowedCarQueries.hasMultipleCars(context)) {
            spinner.setVisibility(View.VISIBLE);
            setupSpinner(context);

            vignetteName= ((NamedOption)spinner.getSelectedItem()).name;
        }
        else spinner.setVisibility(View.GONE);

        // Loads only the first time. Later view recreations show the adapter's existing items.
        if(!loaded)
            loadQuotes(vignetteName,context);
    }

    /**
     * The category key is spelled categroy both here and in onCreate, and the two must change
     * together.
     */
    public static QuoteRequestListFragment newInstance( String vignette,String currency,int category,int count, CountClickListener listener) {
        QuoteRequestListFragment fragment = new QuoteRequestListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", count);
        args.putString("currency-sym",currency);
        args.putInt("categroy",category);
        args.putString("vignette",vignette);
        fragment.setArguments(args);
        fragment.setProgressListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args=getArguments();
        if(args!=null) {
            columnCount=args.getInt("column-count");
            currencySymbol=args.getString( "currency-sym");
            category=args.getInt("categroy");
            vignette=args.getString("vignette");
            // The handler is bound to the thread running onCreate, which is the main thread, so
            // refreshTask runs on the UI thread.
            if(hasAutoRefresh())
                handler= new Handler();
        }
        // Registered with this fragment as the lifecycle owner, so a result is delivered once the
        // fragment is at least started, for example after QuoteOfferFragment closes and this list
        // is shown again. The reload follows the spinner's choice for category 3 with several
        // cars, and the argument vignette otherwise.
        getParentFragmentManager().setFragmentResultListener("requestKey", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String s, @NonNull Bundle bundle) {
                if(bundle!=null && bundle.getBoolean("refresh")) {
                    String vignetteName=vignette;
                    if(category==3&& AllowedCarQueries.hasMultipleCars(getContext())) {
                        vignetteName= ((NamedOption)spinner.getSelectedItem()).name;
                    }
                    loadQuotes(vignetteName,getContext());
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quote_request_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        loaded = true;
    }
    /**
     * Stops the refresh chain while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        if(handler!=null)
            handler.removeCallbacks(refreshTask);
        super. onPause();
    }
    /**
     * Restarts the chain at once only when the list already has items. The adapter is set by now
     * because onViewCreated runs before onResume.
     */
    @Override
    public void onResume() {
        super. onResume();
        if(handler!=null && adapter.getItemCount()>0)
            handler.post(refreshTask);
    }

    public void setProgressListener(CountClickListener listener) {
        this.progressListener=listener;
    }

    private  void onCloseClick(View view) {
        getParentFragmentManager().popBackStack();
    }

    private void onItemClick(String item) {
        confirmCancel(item);
    }

    /**
     * Clears progress first, then acts on the status. 0 shows a generic failure. 1 shows the
     * server message, or a default success text, and reloads using the vignette given to
     * cancelOffer. -2 shows the server message, and -20 logs out. Any other status shows nothing.
     */
    private void onCancelResult(String vignette,@NonNull ProfileRecord response) {
        progressListener.onProgressChanged(false);
        switch (response.status) {
            case 0:
                MessageDisplay.showErrorResource(getActivity(),R.string.error_operation_failed);
                break;
            case 1:
                String successMessage=(!TextUtils.isEmpty(response.message))? response.message:getString(R.string.success);
                MessageDisplay.showSuccessMessage(getActivity(),successMessage);
                loadQuotes(vignette,getContext());
                break;
            case -2:
                MessageDisplay.showErrorMessage(getActivity(),response.message);
                break;
            case -20:
                MyApplication.logoutToLogin(getActivity(),"invalid_session");
                break;
        }
    }

    /**
     * Failure path for cancel requests. A null error only clears the progress.
     */
    private void onError(VolleyError error) {
        progressListener.onProgressChanged(false);
        if(error!=null)
            MessageDisplay.showErrorDetails(getActivity(),error);
    }

    /**
     * Each category reads its own list from the response: 1 uses schedules, 2 reservations, 3
     * servicesList and 4 entries. An empty list hides the RecyclerView and shows the empty panel.
     * Only categories 1 and 3 restart the refresh chain, the same two as hasAutoRefresh. Nothing
     * changes when the adapter is null or the category is outside 1 to 4.
     */
    private void onQuotesLoaded(ServiceCatalog response) {
        progressListener.onProgressChanged(false);
        switch (response.status) {
            case 0:
                MessageDisplay.showErrorResource(getActivity(),R.string.error_operation_failed);
                break;
            case 1:
                if(adapter!=null) {
                    switch (category) {
                        case 1:
                            adapter.setItems(response.schedules);
                            if(response.schedules.size()==0) {
                                recyclerView.setVisibility(View.GONE);
                                emptyPanel.setVisibility(View.VISIBLE);
                            }
                            else {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyPanel.setVisibility(View.GONE);
                                // loadQuotes stopped the chain before fetching. It restarts only
                                // when items arrived, so an empty result leaves it stopped, and
                                // only while resumed: onResume restarts it otherwise.
                                if(handler!=null && isResumed())
                                    handler.post(refreshTask);
                            }
                            break;
                        case 2:
                            adapter.setItems(response.reservations);
                            if(response.reservations.size()==0) {
                                recyclerView.setVisibility(View.GONE);
                                emptyPanel.setVisibility(View.VISIBLE);
                            }
                            else {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyPanel.setVisibility(View.GONE);
                            }
                            break;
                        case 3:
                            adapter.setItems(response.servicesList);
                            if(response.servicesList.size()==0) {
                                recyclerView.setVisibility(View.GONE);
                                emptyPanel.setVisibility(View.VISIBLE);
                            }
                            else {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyPanel.setVisibility(View.GONE);
                                // Same restart rule as category 1.
                                if(handler!=null && isResumed())
                                    handler.post(refreshTask);
                            }
                            break;
                        case 4:
                            adapter.setItems(response.entries);
                            if(response.entries.size()==0) {
                                recyclerView.setVisibility(View.GONE);
                                emptyPanel.setVisibility(View.VISIBLE);
                            }
                            else {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyPanel.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
                break;
            case -2:
                MessageDisplay.showErrorMessage(getActivity(),response.message);
                break;
            case -20:
                MyApplication.logoutToLogin(getActivity(),"invalid_session");
                break;
        }
    }

    /**
     * Same handling as onError, for list loads.
     */
    private  void onLoadError(VolleyError error) {
        progressListener.onProgressChanged(false);
        if(error != null)
            MessageDisplay.showErrorDetails(getActivity(),error);
    }

    /**
     * Without an active session it asks the listener for a login instead of logging out. With no
     * stored login response it logs the user out. The fetch is keyed by vignette and category, and
     * the reply goes to onQuotesLoaded or onLoadError.
     */
    private void loadQuotes(String vignette,Context context) {
        MessageDisplay.dismissIfShowing();
        if(!progressListener.hasActiveSession()) {
            progressListener.onLoginRequired();
            return;
        }
        LoginPrefs prefs=LoginPrefs.getInstance(context);
        Session response= prefs.getLoginResponse();
        if(response==null) {
            MyApplication.logoutToLogin(getActivity(), "invalid_session");
            return;
        }
        progressListener.onProgressChanged(true);
        // Drops any pending refresh so the chain restarts only from onQuotesLoaded, or from
        // onResume when the load ends while paused.
        if(handler!=null)
            handler.removeCallbacks(refreshTask);
        AppSettings settings=AppSettings.getInstance(context);
        String companyID= settings.getServiceUrl();
        String localeName= Locale.getDefault().getLanguage();

        OrderService.fetchQuoteRequests(context, response.host, vignette,category, localeName,companyID,
                    result -> QuoteRequestListFragment.this.onQuotesLoaded(result),
                    this::onLoadError);
    }

    /**
     * Fills the spinner with every allowed car and preselects the first one whose name matches the
     * argument vignette, ignoring case. With no match the spinner keeps its default position. Each
     * later selection reloads the list for that car using the selected row's context, and a null
     * row view skips the load.
     */
    private void setupSpinner(Context context) {
        ArrayList<NamedOption> cars= AllowedCarQueries.loadAllCars(context);
        spinnerAdapter = new ItemSpinnerAdapter(context, cars);
        spinner.setAdapter(spinnerAdapter);
        for(int i = 0; i< cars.size(); ++i) {
            if (cars.get(i).name.equalsIgnoreCase(vignette)) {
                spinner.setSelection(i, true);
                break;
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(view!=null) {
                    loadQuotes(cars.get(position).name,view.getContext());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Categories 1 and 3 refresh on a timer. onQuotesLoaded restarts the chain for exactly these
     * two.
     */
    private boolean hasAutoRefresh() {
        return  (category==3||category==1);
    }

    /**
     * Rebinds the adapter's current items without fetching new data, then reposts itself after
     * refreshInterval milliseconds. Each post therefore starts a chain that keeps repeating until
     * removeCallbacks removes it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if(adapter!=null)
                adapter.notifyDataSetChanged();
            handler.postDelayed(this, refreshInterval);
        }
    };
}
