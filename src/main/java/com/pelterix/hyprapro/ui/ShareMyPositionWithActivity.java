/*
 * Lists the people the current user shares position with, and lets the user add, enable or
 * disable, and delete those shares through OrderService network calls. onCreate takes userKey from
 * the stored session's host, sets up the list and calls loadShares; a successful result replaces
 * the adapter through showShares. The floating button opens a dialog that checks two text fields
 * and calls addShare. Each row's switch calls updateShareEnabled, and its delete icon goes through
 * confirmDeleteShare to deleteShare. The request methods show a progress indicator, dismiss it in
 * their callbacks and treat status -20 as an invalid session that logs out, and they share the
 * adapter and addShareDialog fields.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.Attendee;
import com.pelterix.common.types.ItemList;
import com.pelterix.common.types.NoteHolder;
import com.pelterix.common.types.OptionListResponse;
import com.pelterix.common.types.ServiceItem;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import app.audio.DividerItemDecoration;
import app.base.BaseDrawerActivity;
import app.core.OrderService;
import app.core.AnimationHelper;
import app.core.AppSettings;
import app.core.LoginPrefs;

import java.util.ArrayList;
import java.util.Locale;

import ui.dialogs.ButtonDialogFactory;
import ui.dialogs.DialogFactory;

import com.android.volley.Response;

public class ShareMyPositionWithActivity extends BaseDrawerActivity implements View.OnClickListener {

    RecyclerView recyclerView;

    @Override
    protected int getHiddenMenuItemId() {
        return R.id.nav_share_position;
    }

    /**
     * Host value from the session, sent as the user key by the load, update and delete requests.
     * addShare reads host from the session again instead of using this field.
     */
    String userKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharemypositionwith);
        super.setupNavigationDrawer();

        // Without a session, onCreate returns before the button, list and first load are set up.
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if(session == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }


        userKey = session.host;

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        AnimationHelper.scaleInDefault(fab);
        fab.setOnClickListener(this);

        setupRecyclerView();
        loadShares();
    }

    private void setupRecyclerView(){
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager)mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), 40));
    }




    /**
     * Dismisses the add dialog when the activity pauses. The field is not cleared here, so a later
     * tap on the button simply replaces it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(addShareDialog != null)
            addShareDialog.dismiss();

    }

    Dialog addShareDialog;
    @Override
    public void onClick(View view) {
        // Only the floating button is handled here.
        if (view.getId() != R.id.fab)
            return;

        clearErrorLabel();

        // The dialog is kept in addShareDialog so the share action, the close action, onPause and
        // the responses in addShare can all reach its views and dismiss it.
        addShareDialog = ButtonDialogFactory.createButtonDialog(this,
                R.string.dialog_share_position, R.layout.dialog_share_position_with,
                R.string.action_share, new ButtonDialogFactory.ClickAction() {
                    @Override
                    public void run() {

                        // Checks the session before any field is read, because addShare reads host
                        // from the session without a null check.
                        if(LoginPrefs.getInstance(ShareMyPositionWithActivity.this).getLoginResponse() == null) {
                            MyApplication.logoutToLogin(ShareMyPositionWithActivity.this, "invalid_session");
                            return;
                        }

                        EditText vignetteTextBox = (EditText) addShareDialog.findViewById(R.id.txt_vignette);
                        EditText pocketTextBox = (EditText) addShareDialog.findViewById(R.id.txt_pocket);
                        TextView errorLabel = (TextView) addShareDialog.findViewById(R.id.lbl_error);
                        // Clears any error left by an earlier attempt before checking the fields
                        // again.
                        errorLabel.setText("");
                        errorLabel.setVisibility(View.GONE);

                        // Both fields are checked before returning, so each empty field gets its
                        // own error at once. Trimmed values are checked, so whitespace-only input
                        // counts as empty. For example, vignette "  " with pocket "A1" sets the
                        // error on til_vignette, clears til_pocket and returns without a request.
                        boolean ok = true;
                        String vignette = vignetteTextBox.getText().toString().trim();
                        String pocket = pocketTextBox.getText().toString().trim();

                        TextInputLayout vignetteLayout = (TextInputLayout) addShareDialog.findViewById(R.id.til_vignette);

                        if (vignette.length() == 0) {
                            ok = false;
                            String message = getResources().getString(R.string.error_field_required);
                            vignetteLayout.setError(message);
                        } else {
                            vignetteLayout.setError(null);
                        }

                        TextInputLayout pocketLayout = (TextInputLayout) addShareDialog.findViewById(R.id.til_pocket);
                        if (pocket.length() == 0) {
                            ok = false;
                            String message = getResources().getString(R.string.error_field_required);
                            pocketLayout.setError(message);
                        } else {
                            pocketLayout.setError(null);
                        }

                        if (!ok) {
                            return;
                        }

                        // The dialog stays open here; the response in addShare closes it on
                        // success or writes to lbl_error otherwise. The catch only hides the
                        // progress indicator if starting the request throws.
                        try {
                            showProgressTitled("", getResources().getString(R.string.processing));
                            addShare(vignette, pocket);

                        } catch (Exception ex) {
                            dismissProgress();
                        }

                    }
                }, R.string.close, new ButtonDialogFactory.ClickAction() {
                    @Override
                    public void run() {
                        // Nulling the field lets the response handlers in addShare see that the
                        // dialog is gone.
                        addShareDialog.dismiss();
                        addShareDialog = null;

                    }
                }, R.style.AppDialog_Alert);

        addShareDialog.show();
    }


    /**
     * The message shows the attendee's email, but the delete request uses the name, which is also
     * the key findShareById matches.
     */
    private void confirmDeleteShare(Attendee attendee) {

        final String name = attendee.name;
        DialogFactory.createTwoButtonDialogWithMessage(this, R.string.dialog_confirmation,
                String.format(getResources().getString(R.string.msg_delete_share), attendee.email),
                    R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only on "yes"; the "no" button has no listener.
                            deleteShare(name);
                        }
                    }, R.string.no, null, 0, 0).show();
    }

    /**
     * On status 1, the row whose name equals response.note is removed. Status 0 shows an error,
     * and other codes leave the list as it is.
     */
    private void deleteShare(String name) {
        clearErrorLabel();
        showProgressTitled("", getResources().getString(R.string.processing));
        AppSettings appSettings = AppSettings.getInstance(this);
        String serviceUrl = appSettings.getServiceUrl();
        String lang = Locale.getDefault().getLanguage();
        OrderService.deleteShareMyPositionState(getApplicationContext(), userKey, name, lang, serviceUrl,
                new Response.Listener<NoteHolder>() {
                    @Override
                    public void onResponse(NoteHolder response) {
                        dismissProgress();
                        // A status not listed here has no case, shows no message, and the list is
                        // still refreshed below.
                        switch (response.status) {

                            case 0:
                                showError(getResources().getString(R.string.error_operation_failed));
                                break;
                            case -20: // invalid session
                                MyApplication.logoutToLogin(ShareMyPositionWithActivity.this, "invalid_session");
                                break;
                            case 1:
                                // findShareById returns null when no row name matches
                                // response.note, and then nothing is removed.
                                Attendee attendee = adapter.findShareById(response.note);

                                if(attendee != null) {
                                    adapter.removeShare(attendee);
                                }
                                break;

                        }

                        // Rebinds every row after each status; on status 1 it follows the
                        // notifyItemRemoved in removeShare.
                        adapter.notifyDataSetChanged();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError errorResult) {
                        dismissProgress();
                        // A null error only hides progress.
                        if(errorResult == null)
                            return;

                        showError(getResources().getString(R.string.error_operation_failed));
                    }
                });


    }

    /**
     * Fetches the share list for userKey. Only status 1 fills the list, by replacing the adapter
     * with a new one over response.options.
     */
    private void loadShares(){
        showProgressTitled("", getResources().getString(R.string.processing));
        clearErrorLabel();
        AppSettings appSettings = AppSettings.getInstance(this);
        String serviceUrl = appSettings.getServiceUrl();
        String lang = Locale.getDefault().getLanguage();
        OrderService.fetchShareMyPositionWith(getApplicationContext(), userKey, lang, serviceUrl,
                new Response.Listener<OptionListResponse>() {
                    @Override
                    public void onResponse(OptionListResponse response) {

                        // The finally block hides progress even after the -20 logout, or when
                        // showShares or showError throws.
                        try {
                            switch (response.status) {
                                case 0:
                                    showError(getResources().getString(R.string.error_operation_failed));
                                    break;
                                case -20: // invalid session
                                    MyApplication.logoutToLogin(ShareMyPositionWithActivity.this, "invalid_session");
                                    break;
                                case 1:
                                    showShares(response.options);
                            }
                        }
                        finally {
                            dismissProgress();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError errorResult) {
                        try {
                            // try/finally so the early return on a null error still hides
                            // progress.
                            if (errorResult == null)
                                return;

                            showError(getResources().getString(R.string.error_operation_failed));
                        }finally {
                            dismissProgress();
                        }

                    }
                });

    }



    /**
     * Sends the new state as 1 for enabled and 0 for disabled. On status 1, the rank of the row
     * whose name equals response.label is set from response.quantity, so the next bind shows the
     * switch and text colour from the server value. Status 3 shows the server's own message.
     */
    private void updateShareEnabled(String name, boolean enabled){
        clearErrorLabel();
        showProgressTitled("", getResources().getString(R.string.processing));
        AppSettings appSettings = AppSettings.getInstance(this);
        String serviceUrl = appSettings.getServiceUrl();
        String lang = Locale.getDefault().getLanguage();
        OrderService.updateShareMyPositionState(getApplicationContext(), userKey, name, enabled? 1 : 0, lang, serviceUrl,
        new Response.Listener<ServiceItem>() {
            @Override
            public void onResponse(ServiceItem response) {
                dismissProgress();
                switch (response.status) {
                    case 0:
                        showError(getResources().getString(R.string.error_operation_failed));
                        break;
                    case -20: // invalid session
                        MyApplication.logoutToLogin(ShareMyPositionWithActivity.this, "invalid_session");
                        break;
                    case 3: // error message
                        showError(response.message);
                        break;
                    case 1:
                        Attendee attendee = adapter.findShareById(response.label);
                        if (attendee != null)
                            attendee.rank = response.quantity;

                        break;

                }

                // Rebinding after every response, failures included, resets each switch from its
                // rank. If the rank was not changed, a toggle the server refused springs back to
                // its earlier state.
                adapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError errorResult) {
                        dismissProgress();
                        if(errorResult != null)
                            showError(getResources().getString(R.string.error_operation_failed));

                        // A network error resets the switches the same way, so they return to
                        // their stored rank.
                        adapter.notifyDataSetChanged();

                    }
                });

    }



    /**
     * Reads host straight from the session and relies on the session check made in the dialog
     * action just before. On success the dialog closes; statuses 0, 2 and 3 write into the
     * dialog's lbl_error instead.
     */
    private void addShare(String vignette, String pocket){

        String host = LoginPrefs.getInstance(this).getLoginResponse().host;
        AppSettings appSettings = AppSettings.getInstance(this);
        String serviceUrl = appSettings.getServiceUrl();
        String lang = Locale.getDefault().getLanguage();
        OrderService.shareMyPositionWith(getApplicationContext(), host, vignette, pocket, lang, serviceUrl,
                new Response.Listener<ItemList>() {
                    @Override
                    public void onResponse(ItemList response) {
                        dismissProgress();
                        // message is only for the debug log after the switch, and cases that
                        // return skip the log.
                        String message = null;
                        switch (response.status) {
                            case 0:
                                message = "Server internal Error";
                                // The close action sets addShareDialog to null; when that happened
                                // before the reply arrived, only the log line is written.
                                if (addShareDialog == null)
                                    break;
                                TextView errorLabel = addShareDialog.findViewById(R.id.lbl_error);
                                errorLabel.setText(R.string.error_operation_failed);
                                errorLabel.setVisibility(View.VISIBLE);
                                break;
                            case -20: // invalid session
                                MyApplication.logoutToLogin(ShareMyPositionWithActivity.this, "invalid_session");
                                return;

                            case 2: // invalid data
                                message = "InvalidData : " + response.message;
                                if (addShareDialog == null)
                                    break;
                                errorLabel = addShareDialog.findViewById(R.id.lbl_error);
                                errorLabel.setText(response.message);
                                errorLabel.setVisibility(View.VISIBLE);
                                break;

                            case 3: // Already exist
                                message = "Exist : " + response.message;
                                if (addShareDialog == null)
                                    break;
                                errorLabel = addShareDialog.findViewById(R.id.lbl_error);
                                errorLabel.setText(response.message);
                                errorLabel.setVisibility(View.VISIBLE);
                                break;
                            case 1: // success
                                // A successful reply carries the full updated list in
                                // response.items, which replaces the adapter.
                                showShares(response.items);
                                if(addShareDialog!= null){
                                    addShareDialog.dismiss();
                                    addShareDialog = null;
                                }
                                return;
                            // Unknown statuses return without logging and leave the dialog open.
                            default:
                                return;
                        }

                        Log.d("HypraPro", message);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError errorResult) {
                        dismissProgress();
                        if(errorResult == null)
                            return;

                        showError(getResources().getString(R.string.error_operation_failed));
                    }
                });

    }

    /**
     * Builds a fresh adapter for each result instead of updating the old one, and every later
     * lookup goes through this new adapter.
     */
    void showShares(ArrayList<Attendee> shares){


        adapter = new ShareAdapter(shares);
        recyclerView.setAdapter(adapter);

    }



    ShareAdapter adapter;
    /**
     * Binds Attendee rows with the email as visible text and rank 1 shown as enabled. name is the
     * key used by findShareById, updateShareEnabled and deleteShare.
     */
    class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {



        private ArrayList<Attendee> items;



        public ShareAdapter(ArrayList<Attendee> items) {
            this.items = items;
        }

        /**
         * Linear search that compares each attendee's name with id using equals; returns the first
         * match, or null if none matches.
         */
        public Attendee findShareById(String id){
            Attendee attendee;
            for (int i = 0; i < this.getItemCount(); ++i){
                attendee = items.get(i);
                if(attendee.name.equals(id))
                    return attendee;
            }

            return null;
        }



        @Override
        public int getItemCount() {
            return items != null? items.size() : 0;
        }


        @Override
        public void onBindViewHolder(final ShareViewHolder viewHolder, int position) {


            final Attendee attendee = items.get(position);
            String name = attendee.email;
            viewHolder.nameView.setText(name);

            // Rows with rank 1 use headingText; any other rank uses headingTextDisabled.
            if(attendee.rank == 1)
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.headingText));
            else
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.headingTextDisabled));

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDeleteShare(attendee);
                }
            });

            // The old listener is removed before setChecked, so restoring state on bind or on a
            // recycled holder does not call updateShareEnabled and send a request.
            viewHolder.enabledSwitch.setOnCheckedChangeListener(null);
            viewHolder.enabledSwitch.setChecked(attendee.rank == 1);

            // Only changes made after binding reach updateShareEnabled, which gets the name
            // captured for this position.
            viewHolder.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateShareEnabled(attendee.name, isChecked);
                }
            });



            // Returns false so the switch still handles the touch itself.
            viewHolder.enabledSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // Keep the parent from intercepting the switch's touch events.
                        viewHolder.enabledSwitch.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    return false;
                }
            });


        }


        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_share_my_position, parent, false);

            return new ShareViewHolder(itemView);
        }


        /**
         * The attendee must be in the list. deleteShare calls this only after findShareById finds
         * it, so indexOf does not return -1 on that path.
         */
        public void removeShare(Attendee attendee){
            int position = items.indexOf(attendee);
            items.remove(position);
            notifyItemRemoved(position);
        }


        class ShareViewHolder extends RecyclerView.ViewHolder {
            protected TextView nameView;
            protected SwitchCompat enabledSwitch;
            protected ImageView deleteButton;


            public ShareViewHolder(View v) {
                super(v);
                nameView = (TextView) v.findViewById(R.id.lbl_text1);
                enabledSwitch = (SwitchCompat) v.findViewById(R.id.tgl);
                deleteButton = (ImageView) v.findViewById(R.id.img_delete);

            }
        }
    }



}
