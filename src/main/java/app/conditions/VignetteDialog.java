/*
 * Shows the car tied to the current vignette and a list of other allowed cars to choose from.
 * onCreate reads the current vignette from AppSettings, fills the current-vehicle label through
 * AllowedCarQueries, and builds the RecyclerView only when the car query returns entries. Tapping
 * a row calls requestVignette. That switches the dialog to its progress state on the UI thread and
 * asks the host activity to submit a session for the chosen option. showError later brings back
 * the result panels with a message. The context given to the constructor must be a
 * BaseHyprActivity, because it is cast and kept as host.
 */
package app.conditions;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.DividerItemDecoration;
import app.config.LocationHelper;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.SettingsHolder;
import app.database.AllowedCarQueries;
import app.database.StatusDao;

import com.pelterix.common.types.Session;
import com.pelterix.common.types.NamedOption;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.ui.BaseHyprActivity;
import com.pelterix.views.Progress;

import java.util.ArrayList;

public class VignetteDialog extends AlertDialog {

    TextView currentVehicleLabel;
    TextView errorLabel;
    Button button;
    ArrayList<NamedOption> vignettes;
    VignetteAdapter adapter;

    Progress progressView;

    View currentVehiclePanel;
    View vehiclesPanel;

    BaseHyprActivity host;

    RecyclerView recyclerView;

    public VignetteDialog(Context context) {
        super(context, R.style.AppDialog_Alert);
        // Any other kind of context makes this cast throw ClassCastException.
        host = (BaseHyprActivity) context;

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationShowFromBottom;
    }

    /**
     * Restores the non-progress state after showProgress hid everything.
     */
    private void showResults() {
        progressView.setVisibility(View.GONE);
        errorLabel.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        // The vehicle list appears only when there are vignettes. The current-vehicle panel is
        // shown only if showCurrentVehicle found a car and filled its label.
        vehiclesPanel.setVisibility(vignettes != null && vignettes.size() > 0 ? View.VISIBLE : View.GONE);
        currentVehiclePanel.setVisibility(currentVehicleLabel.length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void showCurrentVehicle(String currentDate) {
        // With no matching car the label is emptied. showResults later reads an empty label as the
        // signal to keep this panel hidden.
        NamedOption car = AllowedCarQueries.findCarByVignette(currentDate, getContext());
        if (car == null) {
            currentVehicleLabel.setText("");
            currentVehiclePanel.setVisibility(View.GONE);
        } else {
            // Joins description, url, code and color; for example the values A, B, C and D give "A
            // > B > C (D)".
            currentVehicleLabel.setText(String.format("%s > %s > %s (%s)", car.description,
                    car.url, car.code, car.color));
        }
    }

    /**
     * Called from onCreate only when vignettes is non-empty. The adapter is given the same list
     * object the dialog holds.
     */
    private void setupList() {
        vehiclesPanel.setVisibility(View.VISIBLE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        Context context = getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        VignetteDialog dialog = this;
        adapter = new VignetteAdapter(vignettes, dialog);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(context.getApplicationContext(), 20));
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vignettes);
        
        currentVehiclePanel = findViewById(R.id.pnl_current_vehicle);
        vehiclesPanel = findViewById(R.id.pnl_vehicles);
        errorLabel = (TextView)findViewById(R.id.lbl_error);
        progressView = (Progress)findViewById(R.id.progress_view);
        currentVehicleLabel = (TextView)findViewById(R.id.lbl_current_vehicle);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        button = (Button)findViewById(R.id.btn);

        VignetteDialog dialog = this;
        button.setOnClickListener(v -> dialog.onCloseClicked(v));

        Context context = getContext();
        String currentDate = AppSettings.getInstance(context).getCurrentVignette(context);

        showCurrentVehicle(currentDate);
        // Both car queries use the same value read from AppSettings.
        vignettes = AllowedCarQueries.loadCarsExcludingVignette(context, currentDate);
        if (vignettes != null && vignettes.size() > 0) {
            setupList();
        }
    }

    private void showLoadingState() {
        showProgress();
    }

    /**
     * Hides the panels, the error and the close button, so nothing can be tapped while the request
     * is pending; only the progress view remains.
     */
    private void showProgress() {
        errorLabel.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        vehiclesPanel.setVisibility(View.GONE);
        currentVehiclePanel.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    public void requestVignette(String userId, String vignette, StatusDao status) {
        // The view change is posted through runOnUiThread, so it lands on the UI thread whatever
        // thread calls this. submitSession itself runs on the caller's thread.
        host.runOnUiThread(() -> showLoadingState());
        host.submitSession(userId, vignette, status, false);
    }

    /**
     * Restores the result panels first, then writes the message into the error label as HTML.
     */
    public void showError(String message) {
        showResults();
        LocationHelper.setHtmlText(errorLabel, message);
    }

    /**
     * Binds each NamedOption to a row and turns a tap into a vignette request through the owning
     * dialog.
     */
    class VignetteAdapter extends RecyclerView.Adapter<VignetteAdapter.VignetteViewHolder> {

        private ArrayList<NamedOption> vignettes;

        VignetteDialog dialog;
        Typeface tf;

        public VignetteAdapter(ArrayList<NamedOption> vignettes, VignetteDialog dialog) {
            this.vignettes = vignettes;
            // The font is loaded from assets once per adapter and applied to each new row title in
            // onCreateViewHolder.
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/GlametrixBold.otf");
            this.dialog = dialog;
        }


        @Override
        public void onBindViewHolder(VignetteViewHolder holder, int position) {
            NamedOption vignette = vignettes.get(position);
            // The title shows name and icon separated by " | "; the description uses the same
            // format as the current-vehicle label.
            holder.titleLabel.setText(String.format("%s | %s", vignette.name, vignette.icon));
            holder.descriptionLabel.setText(String.format("%s > %s > %s (%s)", vignette.description, vignette.url, vignette.code, vignette.color));
            // The click handler reads the option from the holder at tap time, so it acts on the
            // item most recently bound to that row.
            holder.vignette = vignettes.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final NamedOption vignette = holder.vignette;
                    if (vignette!= null) {
                        // A missing session sends the user to login instead of making the request.
                        Session session = LoginPrefs.getInstance(getContext()).getLoginResponse();
                        if (session == null) {
                            MyApplication.logoutToLogin(host, "invalid_session");
                            return;
                        }
                        // session.host is sent as the user id and the option's name as the
                        // vignette, with the current settings from SettingsHolder.
                        dialog.requestVignette(session.host, vignette.name, SettingsHolder.getInstance(getContext()).getSettings());
                    }
                }
            });
        }

        @Override
        public VignetteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.row_vignette, parent, false);

            VignetteViewHolder theHolder = new VignetteViewHolder(itemView);

            theHolder.titleLabel.setTypeface(tf, Typeface.BOLD);

            return theHolder;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return vignettes !=null ? vignettes.size() : 0;
        }

        class VignetteViewHolder extends RecyclerView.ViewHolder {

            protected TextView titleLabel;
            protected TextView descriptionLabel;
            public NamedOption vignette;

            /**
             * This field shadows the one inherited from RecyclerView.ViewHolder; both hold the
             * same view.
             */
            public final View itemView;

            public VignetteViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                titleLabel = (TextView) itemView.findViewById(R.id.lbl_vignette);
                descriptionLabel = (TextView) itemView.findViewById(R.id.lbl_description);
            }

        }
    }
}
