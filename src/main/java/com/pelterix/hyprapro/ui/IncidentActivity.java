/*
 * Lets a user photograph up to three attachments for an incident report and upload them one at a
 * time along with a text description. Photos are taken by launching the camera with request code
 * 3. onActivityResult then turns the numbered file into an Attachment in the adapter's list, and
 * that list also drives the rows and per-row deletion. Saving resets uploadIndex and uploadToken.
 * uploadAttachments then sends one file per request and calls itself again from the response
 * listener, carrying forward the label the server returns. When the session is not active, or when
 * onBreakEnded finds calls are not accepted, the capture and save buttons and the content panel
 * are hidden.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDrawerActivity;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.CameraLauncher;
import app.core.LocationState;
import app.core.LoginPrefs;
import app.core.MediaFiles;
import app.core.MessageDisplay;
import app.core.SettingsHolder;
import app.core.VolleyManager;

import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.LabelRecord;
import com.pelterix.common.types.LocationFix;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.Response;

public class IncidentActivity extends BaseDrawerActivity implements View.OnClickListener {

    /**
     * Requested together whenever the storage-write check in capturePhoto fails; request code 1
     * routes the answer to onRequestPermissionsResult.
     */
    static final String REQUIRED_PERMISSIONS[] = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    TextView titleView, labelView, descriptionView;
    ImageView imageView;
    Button captureButton, saveButton;
    RecyclerView recyclerView;
    TextInputLayout reportLayout;
    EditText reportText;
    AttachmentAdapter attachmentAdapter;

    /**
     * Cap checked by canAddAttachment before each capture, and also inserted into the limit
     * warning text.
     */
    private final int maxAttachments = 3;
    /**
     * Number given to the photo being taken, kept so onActivityResult can rebuild the same file
     * name. The next photo gets the lowest number not used by a listed attachment.
     */
    private int pendingPhotoNumber;

    /**
     * Position of the next attachment to send. It is reset to 0 on save and advanced only when the
     * server answers status 1, so it also marks how far an upload chain got.
     */
    int uploadIndex;
    /**
     * Label returned by the previous upload response and sent with the next part; it is null for
     * the first part.
     */
    String uploadToken;

    /**
     * Returns true when a photo may be taken. An inactive session hides the same controls as
     * onCreate does. A full list (3 or more rows) shows a warning naming the limit and changes
     * nothing.
     */
    private boolean canAddAttachment() {
        if (!this.isSessionActive()) {
            this.showErrorResource(R.string.msg_err_incident_benifit);
            this.captureButton.setVisibility(View.GONE);
            this.saveButton.setVisibility(View.GONE);
            this.findViewById(R.id.pnl_content).setVisibility(View.GONE);
            return false;
        } else if (this.attachmentAdapter.getItemCount() >= this.maxAttachments) {
            MessageDisplay.showWarningTitled(this, this.getResources().getString(R.string.msg_attachment_limit_title),
                    String.format(this.getResources().getString(R.string.msg_attachment_limit_desc), this.maxAttachments));
            return false;
        } else
            return true;
    }

    private boolean hasAttachments() {
        return (this.attachmentAdapter.getItemCount() > 0);
    }

    /**
     * Finds the smallest number whose incident path is not already in the list. On each match the
     * number rises and index = -1 restarts the scan, because an earlier row may hold the new
     * number. Example: rows named for 1 and 3 (2 was deleted) match 1, then find no match for 2,
     * so 2 is returned.
     */
    private int nextPhotoNumber() {
        int number = 1;
        for (int index = 0; index < this.attachmentAdapter.getItemCount(); ++index) {
            if (this.attachmentAdapter.attachments.get(index).filePath.equals(MediaFiles.getIncidentPath(MediaFiles.incidentName(number)))) {
                ++number;
                index = -1;
            }
        }
        return number;
    }

    /**
     * Creates the vertical list and an adapter over an empty list; this must run before any method
     * that reads attachmentAdapter.
     */
    private void setupRecyclerView() {
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);

        this.attachmentAdapter = new AttachmentAdapter(new ArrayList<Attachment>());
        this.recyclerView.setAdapter(this.attachmentAdapter);
    }

    /**
     * Sends the attachment at uploadIndex, then relies on the response listener to advance the
     * index and call this method again, so only one request is in flight at a time. When the index
     * passes the last row after at least one send, the success branch clears the files, the list
     * and the text. With an empty list and index 0, neither branch runs.
     */
    private void uploadAttachments(final String sessionToken) {
        if (this.uploadIndex < this.attachmentAdapter.getItemCount()) {
            final Attachment attach;
            final byte[] fileData;

            // Progress is shown only for the first part and stays up across the chained calls
            // until success or an error dismisses it.
            if (this.uploadIndex == 0) {
                this.showProgressResource(R.string.processing);
            }

            try {
                attach = this.attachmentAdapter.attachments.get(this.uploadIndex);

                File file = new File(attach.filePath);
                // The buffer is sized to the file length. The loop keeps reading until the buffer
                // is full or read returns 0 or -1, since a single read may return fewer bytes.
                fileData = new byte[(int) file.length()];
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                int offset = 0, count;
                while (offset < fileData.length && (count = bis.read(fileData, offset, fileData.length - offset)) > 0) {
                    offset += count;
                }
                bis.close();
            } catch (FileNotFoundException e) {
                this.dismissProgress();
                MessageDisplay.showErrorResource(this, R.string.error_file_not_found);
                return;
            } catch (IOException e) {
                this.dismissProgress();
                MessageDisplay.showErrorResource(this, R.string.generic_error);
                return;
            }

            final AppSettings settings = AppSettings.getInstance(this);
            final String serviceUrl = settings.getServiceUrl();
            // The description goes only with the last part. Example: three rows give part numbers
            // 1, 2 and 3 (uploadIndex + 1), and isLast is true only at index 2.
            boolean isLast = (this.uploadIndex == (this.attachmentAdapter.getItemCount() - 1));
            final String reportDescription = (isLast ? this.reportText.getText().toString() : null);
            OrderService.sendIncident(this.getApplicationContext(), sessionToken, this.uploadToken, attach.date, (this.uploadIndex + 1), isLast, reportDescription, fileData, serviceUrl, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    try {
                        String charset = HttpHeaderParser.parseCharset(response.headers);
                        String responseString = new String(response.data, charset);
                        Gson json = new Gson();
                        LabelRecord labelRecord = json.fromJson(responseString, LabelRecord.class);
                        // Status 1 moves on to the next part, using the returned label as the
                        // token. Status 0 shows the server message, or a generic one when it is
                        // empty. Status -20 sends the user to login and closes this screen. Other
                        // values take no branch.
                        switch (labelRecord.status) {
                            case 1:
                                // continue uploading
                                ++uploadIndex;
                                uploadToken = labelRecord.label;
                                uploadAttachments(sessionToken);
                                break;
                            case 0:
                                String message = labelRecord.message;
                                if (message == null || message.isEmpty())
                                    message = getResources().getString(R.string.generic_error);
                                dismissProgress();
                                MessageDisplay.showErrorMessage(IncidentActivity.this, message);
                                break;
                            case -20:
                                dismissProgress();
                                MyApplication.logoutToLogin(IncidentActivity.this, "invalid_session");
                                finish();
                                break;
                        }
                    } catch (UnsupportedEncodingException e) {
                        Log.e("HypraPro", null, e);
                        dismissProgress();
                        MessageDisplay.showErrorResource(IncidentActivity.this, R.string.generic_error);
                    } catch (JsonSyntaxException e) {
                        Log.e("HypraPro", null, e);
                        dismissProgress();
                        MessageDisplay.showErrorResource(IncidentActivity.this, R.string.generic_error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        String errorMessage = VolleyManager.errorMessage(error, getApplicationContext());
                        MessageDisplay.showErrorMessage(IncidentActivity.this, errorMessage);
                    } finally {
                        dismissProgress();
                    }
                }
            });
        } else if (this.uploadIndex != 0) { // Success
            this.dismissProgress();
            MessageDisplay.showSuccessResource(this, R.string.msg_incident_report_saved);
            MediaFiles.clearAppPictures();
            this.attachmentAdapter.attachments.clear();
            this.attachmentAdapter.notifyDataSetChanged();
            this.reportText.setText("");
        }
    }

    /**
     * Only the storage-write permission is checked, but all three in REQUIRED_PERMISSIONS are
     * requested; a grant leads back here through onRequestPermissionsResult.
     */
    private void capturePhoto() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 1);
        } else {
            // Next number is the lowest one not in use and is stored in pendingPhotoNumber for the
            // camera result.
            String imageName = MediaFiles.incidentName(this.pendingPhotoNumber = this.nextPhotoNumber());
            // Request code 3 must match the check in onActivityResult.
            CameraLauncher.launchCamera(this, imageName, 3);
        }
    }

    @Override
    protected int getHiddenMenuItemId() {
        return R.id.nav_incident_report;
    }

    /**
     * After a break, the pending photos and the list are cleared. The acceptCalls setting then
     * decides whether capture, save and the content panel are shown, or hidden behind the error
     * label.
     */
    @Override
    protected void onBreakEnded() {
        boolean serviceActive = SettingsHolder.getInstance(this).getSettings().acceptCalls;
        MediaFiles.clearAppPictures();
        if (this.attachmentAdapter.getItemCount() > 0) {
            this.attachmentAdapter.attachments.clear();
            this.attachmentAdapter.notifyDataSetChanged();
        }

        int viewVisibility;

        if (serviceActive) {
            this.hideErrorLabel();
            viewVisibility = View.VISIBLE;
        } else {
            this.showErrorResource(R.string.msg_err_incident_benifit);
            viewVisibility = View.GONE;
        }

        this.saveButton.setVisibility(viewVisibility);
        this.captureButton.setVisibility(viewVisibility);
        this.findViewById(R.id.pnl_content).setVisibility(viewVisibility);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The file name is rebuilt from pendingPhotoNumber, so it names the photo chosen in
        // capturePhoto; a cancelled or failed capture adds nothing.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            String imageName = MediaFiles.incidentName(this.pendingPhotoNumber);
            String filePath = MediaFiles.getIncidentPath(imageName);
            Attachment attachment = new Attachment(filePath);
            this.attachmentAdapter.attachments.add(attachment);
            this.attachmentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_capture:
                if (this.canAddAttachment())
                    this.capturePhoto();
                break;
            case R.id.btn_save:
                // Saving needs at least one row and a stored login response; without the login
                // response the user is sent to login.
                if (this.hasAttachments()) {
                    LoginPrefs loginPrefs = LoginPrefs.getInstance(this);
                    Session loginResponse = loginPrefs.getLoginResponse();
                    if (loginResponse == null) {
                        MyApplication.logoutToLogin(this, "invalid_session");
                        return;
                    }

                    // Resetting both fields starts a fresh chain: part 1 with no token.
                    this.uploadIndex = 0;
                    this.uploadToken = null;
                    // The session's host value is passed as the session token for every part.
                    this.uploadAttachments(loginResponse.host);
                } else
                    MessageDisplay.showErrorResources(this, R.string.invalid_entry, R.string.invalid_incident_file);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_incident);
        super.setupNavigationDrawer();
        this.bindViews();

        // Same hiding as canAddAttachment does when the session is not active.
        if (!this.isSessionActive()) {
            this.showErrorResource(R.string.msg_err_incident_benifit);
            this.captureButton.setVisibility(View.GONE);
            this.saveButton.setVisibility(View.GONE);
            this.findViewById(R.id.pnl_content).setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                boolean canceled = (grantResults.length == 0);
                // An empty result skips the capture; any permission not granted closes the screen;
                // otherwise the capture is retried.
                for (int index = 0; index < grantResults.length; ++index) {
                    int result = grantResults[index];
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        this.finish();
                        canceled = true;
                        break;
                    }
                }

                if (!canceled)
                    capturePhoto();

                break;
            }
            default: {
                // Other permissions
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Looks up the views and wires the click listener to save, and to capture only when the device
     * reports a camera; without one the capture button is hidden.
     */
    protected void bindViews() {
        this.titleView = (TextView) this.findViewById(R.id.lbl_title);
        this.labelView = (TextView) this.findViewById(R.id.lbl);
        this.descriptionView = (TextView) this.findViewById(R.id.desc);
        this.imageView = (ImageView) this.findViewById(R.id.img);

        this.reportLayout = (TextInputLayout) this.findViewById(R.id.til_report);
        this.reportText = (EditText) this.findViewById(R.id.txt_report);
        this.captureButton = (Button) this.findViewById(R.id.btn_capture);
        int captureViewState;
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            this.captureButton.setOnClickListener(this);
            captureViewState = View.VISIBLE;
        } else
            captureViewState = View.GONE;

        this.captureButton.setVisibility(captureViewState);
        this.saveButton = (Button) this.findViewById(R.id.btn_save);
        this.saveButton.setOnClickListener(this);
        this.setupRecyclerView();
    }

    /**
     * Backs the attachment list. The activity reads and changes its attachments field directly,
     * and follows each change with notifyDataSetChanged.
     */
    class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {
        private ArrayList<Attachment> attachments;

        class AttachmentViewHolder extends RecyclerView.ViewHolder {
            protected TextView label;
            protected ImageButton deleteButton;

            public AttachmentViewHolder(View itemView) {
                super(itemView);
                this.label = (TextView) itemView.findViewById(R.id.lbl);
                this.deleteButton = (ImageButton) itemView.findViewById(R.id.btn_delete);
            }

            /**
             * Alternates row backgrounds by position. The delete button removes both the stored
             * file and the row, which frees that file's number for nextPhotoNumber.
             */
            public void bind(final Attachment attachment, int index) {
                // Show differently on odd/even row
                if (index % 2 == 0)
                    this.itemView.setBackgroundResource(R.color.even_bg);
                else
                    this.itemView.setBackgroundResource(R.color.odd_bg);

                this.label.setText(attachment.fileName);
                this.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MediaFiles.deleteIncidentFile(attachment.fileName);
                        AttachmentAdapter.this.attachments.remove(attachment);
                        attachmentAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        public AttachmentAdapter(ArrayList<Attachment> data) {
            this.attachments = data;
        }

        @Override
        public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View listView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_incident_attachement, parent, false);
            AttachmentViewHolder gvh = new AttachmentViewHolder(listView);
            // Row taps are consumed by an empty listener.
            listView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return gvh;
        }

        @Override
        public void onBindViewHolder(final AttachmentViewHolder holder, final int listPosition) {
            holder.bind(this.attachments.get(listPosition), listPosition);
        }

        @Override
        public int getItemCount() {
            // Treats a null list as empty.
            return (this.attachments != null ? this.attachments.size() : 0);
        }
    }

    /**
     * One captured photo, stamped with the time the camera result was handled and with the last
     * known location, or null when none is known.
     */
    class Attachment {
        public String filePath, fileName;
        public Date date;
        public LocationFix location;

        public Attachment(String filePath) {
            this.filePath = filePath;
            // Keeps the text after the last slash; a path without a slash keeps the whole string,
            // because lastIndexOf returns -1.
            this.fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
            this.date = new Date();

            Location lastLocation = LocationState.lastLocation;
            if (lastLocation != null)
                this.location = new LocationFix(lastLocation);
            else
                this.location = null;
        }
    }
}
