/*
 * Sends a text or recorded voice message to dispatch, optionally addressed to a row picked from a
 * locally stored list. The list is loaded once into an adapter that tracks one selected position.
 * The send button combines that selection with the trimmed input. The microphone button is shown
 * only when the device checks pass, and it verifies record and storage permissions before opening
 * the recorder dialog. Text and audio sends both require a stored session, show progress and call
 * the order service asynchronously; a success clears the selection and the input.
 */
package com.pelterix.hyprapro.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.conditions.VoiceRecorderDialog;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.DeviceUtils;
import app.core.MessageDisplay;
import app.core.LoginPrefs;
import app.core.VolleyManager;
import app.database.DispatchMessageQueries;

import com.pelterix.common.types.EmptyBundle;
import com.pelterix.common.types.ItemRecord;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

public class DriverToDispatchActivity extends BaseHyprActivity implements VoiceRecorderDialog.RecordingListener {

    /**
     * Also read by the adapter's click handler to map a tapped row view back to its position.
     */
    RecyclerView recyclerView;
    EditText messageInput;
    /**
     * Holds the selection state that onSendClicked reads and both success callbacks clear.
     */
    DriverAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_to_dispatch);
        super.setupToolbar();
        super.refreshStatusInfo();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Views
        messageInput = (EditText) findViewById(R.id.txt_msg);
        final DriverToDispatchActivity that = this;
        View v = findViewById(R.id.btn_send);
        v.setOnClickListener(view ->  that.onSendClicked(view)); //Lambda Expression

        // The microphone button stays hidden unless the device has a microphone and the second
        // device check is false.
        if (DeviceUtils.hasMicrophone(this) && !DeviceUtils.isSunmiDevice()) {
            v = super.findViewById(R.id.btn_mic);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(view ->  that.onMicClicked(view)); //Lambda Expression
        }

        // Must run before setupAdapter, which sets the adapter on the recyclerView field assigned
        // here; the reverse order would dereference null.
        setupRecyclerView();
        setupAdapter();
    }

    private void setupRecyclerView(){
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
    }

    /**
     * With no selection and empty text, only a warning is shown. With no selection but some text,
     * a record with blank code and label is sent, for example note "late" with code "". With a
     * selection, the adapter's own record is mutated: its note becomes the text, possibly empty.
     */
    private void onSendClicked(View v) {
        ItemRecord selected = adapter.getSelectedDriver();
        // Trimming makes whitespace-only input count as empty.
        String message = messageInput.getText().toString().trim();
        if(selected == null) {
            if(message.isEmpty()) {
                MessageDisplay.showWarningResource(this, R.string.err_msg_to_dispatch_select_first);
                return;
            }
            selected = new ItemRecord();
            selected.code = "";
            selected.label = "";
            // continue
        }

        // Text message.
        selected.note = message;
        // Clearing payload marks the record as text only, since the same object stays in the
        // adapter list and may be sent again.
        selected.payload = null;
        sendMessage(selected);
    }

    private void onMicClicked(View v) {

        // Both permissions must already be granted. If either is missing, both are requested
        // together under code 0, which onRequestPermissionsResult handles.
        boolean hasRecordAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        boolean hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (hasRecordAudio &&  hasStoragePermission){
            showAudioRecorder();
        }
        else{
            String[] arr = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, arr, 0);
        }
    }

    /**
     * For code 0, the recorder opens only if results are returned and every one is granted. Any denial returns
     * without a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length == 0) return;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) return;
                }
                showAudioRecorder();
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showAudioRecorder(){
        // The activity is passed both as context and as the RecordingListener, so the dialog
        // delivers the audio to onRecorded.
        VoiceRecorderDialog dialog = new VoiceRecorderDialog(this, this);
        dialog.show();
    }


    /**
     * Sends the selected message to the server and update the UI feedback.
     */
    private void sendMessage(ItemRecord record) {

        // Clears the error label before the session check, so a stale error does not remain even
        // when the user is sent to login.
        clearErrorLabel();
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        // Without a session the user is sent to login and nothing is sent.
        if(session == null){
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        showProgressTitled("", getResources().getString(R.string.msg_to_dispatch_processing));
        // The configured service URL is sent along with the host taken from the session.
        String me = AppSettings.getInstance(this).getServiceUrl();

        OrderService.messageToDispatch(getApplicationContext(), session.host, record, me
            , new Response.Listener<EmptyBundle>() {
                @Override
                public void onResponse(EmptyBundle response) {

                    dismissProgress();
                    // Status 1 shows success and clears the selection and input. Status 0 shows a
                    // generic failure, 2 shows the server's message only when it is non-empty, and
                    // -20 logs out. Any other status just leaves the progress dismissed.
                    switch (response.status) {
                        case 1:
                            MessageDisplay.showSuccessResource(DriverToDispatchActivity.this, R.string.msg_to_dispatch_success);
                            adapter.clearSelection();
                            messageInput.setText("");
                            break;

                        case 0: {
                            MessageDisplay.showErrorResource(DriverToDispatchActivity.this, R.string.error_operation_failed);
                            break;
                        }

                        case 2:
                            if(response.message != null && !response.message.isEmpty())
                                MessageDisplay.showErrorMessage(DriverToDispatchActivity.this, response.message);
                            break;

                        case -20:
                            MyApplication.logoutToLogin(DriverToDispatchActivity.this, "invalid_session");
                            break;
                    }

                }}, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissProgress();

                            // Turns the Volley error into a readable message for the user.
                            String message = VolleyManager.errorMessage(error, getApplicationContext());
                            MessageDisplay.showErrorMessage(DriverToDispatchActivity.this, message);
                        }});
    }

    /**
     * Uses the same session check and progress as sendMessage, but any network response counts as
     * success because no status is read. Every failure shows the generic error string.
     */
    private void sendAudio(byte[] data) {

        clearErrorLabel();
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if(session == null){
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        showProgressTitled("", getResources().getString(R.string.msg_to_dispatch_processing));
        String me = AppSettings.getInstance(this).getServiceUrl();

        OrderService.messageToDispatchAudio(getApplicationContext(), session.host, data, me
                , new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        dismissProgress();
                        MessageDisplay.showSuccessResource(DriverToDispatchActivity.this, R.string.msg_to_dispatch_success);
                        adapter.clearSelection();
                        messageInput.setText("");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                        MessageDisplay.showErrorResource(DriverToDispatchActivity.this, R.string.error_operation_failed);
                    }});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; every other item goes to the superclass.
        switch(item.getItemId()){
            case android.R.id.home:
                this.finish();
                return true;
            default: break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void setupAdapter() {
        // Loaded once per creation; later changes in storage appear only after the activity is
        // recreated.
        ArrayList<ItemRecord> data = DispatchMessageQueries.loadDispatchMessages(this);
        adapter = new DriverAdapter(data);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRecorded(byte[] audio) {

        // Null or empty recordings are dropped without any feedback.
        if(audio != null && audio.length > 0) {
            ItemRecord record = new ItemRecord();
            record.code = "";
            record.label = "";
            record.note = "";
            record.payload = audio;
            sendAudio(audio);
        }

    }

    /**
     * Single-choice list: selectedPosition is -1 when nothing is selected, otherwise an index into
     * drivers. A change notifies only the old and new rows, so just those two rebind.
     */
    class DriverAdapter extends RecyclerView.Adapter<DriverAdapter.DriverViewHolder> {

        private ArrayList<ItemRecord> drivers;
        private int selectedPosition = -1;
        /**
         * WHITE acts as a not-yet-captured marker; the first created holder replaces it with the
         * layout's text color, which unselected rows then use.
         */
        int defaultTextColor = Color.WHITE; // Initial value

        public DriverAdapter(ArrayList<ItemRecord> drivers) {
            this.drivers = drivers;
        }

        /**
         * Notifies only the previous row so it redraws as unselected; does nothing when no row is
         * selected.
         */
        public void clearSelection() {
            if(selectedPosition >= 0) {
                int oldSelection = selectedPosition;
                selectedPosition = -1;
                notifyItemChanged(oldSelection);
            }
        }

        public ItemRecord getSelectedDriver() {
            // Relies on selectedPosition staying a valid index into drivers while it is
            // non-negative.
            return (selectedPosition >= 0 ? drivers.get(selectedPosition) : null);
        }

        @Override
        public void onBindViewHolder(DriverViewHolder holder, int position) {
            ItemRecord d = drivers.get(position);
            holder.bind(d, position);
        }

        @Override
        public DriverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_driver_to_dispatch, parent, false);

            DriverViewHolder vh = new DriverViewHolder(v);
            if(defaultTextColor == Color.WHITE) defaultTextColor = vh.textView.getCurrentTextColor();
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is looked up at click time, so it stays correct after scrolling
                    // or recycling. Tapping the selected row keeps it selected, since there is no
                    // toggle. Example: with row 2 selected, tapping row 5 rebinds rows 2 and 5.
                    int position = recyclerView.getChildAdapterPosition(view);
                    int oldSelection = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(oldSelection);
                    notifyItemChanged(selectedPosition);
                }
            });

            return vh;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (this.drivers != null ? drivers.size() : 0);
        }

        class DriverViewHolder extends RecyclerView.ViewHolder {

            protected ImageView imageView;
            protected TextView textView;
            protected TextView titleView;

            public DriverViewHolder(View view) {
                super(view);

                titleView = (TextView) view.findViewById(R.id.title);
                textView = (TextView) view.findViewById(R.id.text);
                imageView = (ImageView) view.findViewById(R.id.img);
            }



            /**
             * The label is always shown, and the value appears as a title only when it is
             * non-empty. A selected row colors both texts blueberry and shows the image. Other
             * rows use the captured default color and an INVISIBLE image, so row layout does not
             * shift. Backgrounds alternate by position: position 3 gets odd_bg.
             */
            public void bind(ItemRecord driver, int position) {

                textView.setText(driver.label);

                if (driver.value != null && !driver.value.isEmpty()) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(driver.value);
                } else {
                    titleView.setVisibility(View.GONE);
                    // Clearing the text keeps a recycled holder from carrying the previous row's
                    // title.
                    titleView.setText("");
                }

                // Selected row indicator.
                int color, imgVisibility;
                if(selectedPosition == position) {
                    color = ContextCompat.getColor(getBaseContext(), R.color.blueBerry);
                    imgVisibility = View.VISIBLE;
                }
                else {
                    color = defaultTextColor;
                    imgVisibility = View.INVISIBLE; //Preserve layout
                }

                // Background rows
                int bgColorId = (position % 2 == 0) ? R.color.even_bg : R.color.odd_bg;

                imageView.setVisibility(imgVisibility);
                textView.setTextColor(color);
                titleView.setTextColor(color);
                itemView.setBackgroundResource(bgColorId);
            }
        }//ViewHolder
    }//Adapter

}//class
