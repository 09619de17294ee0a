/*
 * Goes through the attachments the server asks for, one at a time. loadItem fetches the current
 * item, and bindItemView shows its text, a progress count and, when allowed, a skip button. The
 * user answers with a camera photo, a gallery image or a skip; each answer goes through
 * uploadCurrentImage to uploadImage, which reads the image bytes (or none, with the extension
 * "skip") and posts them. onUploadResult parses the raw reply into the same PlanSummary shape that
 * loadItem gets, so status 1 shows the next item and status 2 opens the completion screen.
 * currentItem, totalCount and currentIndex are the shared state, and they are kept across
 * recreation through the saved-state bundle.
 */
package com.pelterix.registration;

import com.android.volley.VolleyError;

import com.google.gson.JsonSyntaxException;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.core.OrderService;
import app.core.MediaFiles;
import app.core.MessageDisplay;
import app.core.RegistrationPrefs;
import app.core.VolleyManager;

import com.pelterix.common.types.PlanSummary;
import com.pelterix.common.types.ProductDraft;
import app.core.CameraLauncher;

import res.IdResources;
import res.StringIds;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import databinding.RegistrationStep5Binding;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.Response;

public class RegistrationStep5Activity extends BaseRegistrationActivity implements View.OnClickListener {
    private RegistrationStep5Binding binding;
    /**
     * Set from each status 1 reply or from restored state; its title names both the camera file
     * and the upload.
     */
    ProductDraft currentItem;
    /**
     * totalCount comes from the reply's level and currentIndex from its count; the progress label
     * is shown only when totalCount is positive.
     */
    int totalCount,currentIndex;
    /**
     * Becomes true only through the skip button; the capture and gallery buttons reset it, so a
     * later upload sends image bytes again.
     */
    boolean skipImage=false;
    ActivityResultLauncher<Intent> pickerLauncher;
    /**
     * Null means the image is read from the camera file for the current item; a non-null value is
     * the content URI of a gallery pick.
     */
    Uri imageUri=null;
    public RegistrationStep5Activity(){
        // Registered in the constructor because result launchers have to be registered before the
        // activity is started.
        pickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result ->  onCaptureResult(result));
    }
    public static void start(Context context) {
        Intent intent = new Intent(context, RegistrationStep5Activity.class);
        context.startActivity(intent);
    }
    /**
     * Asks the server for the next pending attachment. Status 1 stores and shows it, 2 opens the
     * completion screen, -3 goes back to the registration home screen and 0 shows the server's
     * message or a generic error; every path dismisses progress in the finally block.
     */
    private void  loadItem(){
        showProgress();
        String reference= RegistrationPrefs.getInstance(this).getRegistrationId();
        String url = RegistrationPrefs.getInstance(this).getServiceUrl();
        RegistrationStep5Activity activity=this;
        OrderService.fetchNextAttachment(getApplicationContext(),reference, url, new Response.Listener<PlanSummary>() {
            @Override
            public void onResponse(PlanSummary data) {
                try {
                    int status = data.status;
                    switch (status) {
                        case 1:
                            currentItem =data.plan;
                            totalCount =data.level;
                            currentIndex=data.count;
                            bindItemView();
                            break;
                        case 2:
                            RegistrationCompletedActivity.start(activity);
                            finish();
                            break;
                        case -3:
                            RegistrationHomeActivity.start(activity,true);
                            finish();
                            break;
                        case 0:
                            String message = data.message;
                            if (message == null || message.isEmpty())
                                message = getResources().getString(StringIds.genericError);
                            MessageDisplay.showErrorMessage(activity, message);
                            break;
                    }
                }finally { dismissProgress(); }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    String errorMessage = VolleyManager.errorMessage(error, getApplicationContext());
                    MessageDisplay.showErrorMessage(activity, errorMessage);
                }finally {dismissProgress();}
            }
        });
    }
    /**
     * Handles pickerLauncher results. A successful result that carries data clears imageUri, so
     * uploadImage reads the camera file; any other result is only logged.
     */
    private void onCaptureResult(ActivityResult result){
        int resultCode = result.getResultCode();
        if (resultCode == Activity.RESULT_OK) {
            Intent output = result.getData();
            if (output != null) {
                Uri uri = null;
                // From API 33 the typed getParcelableExtra overload is used; older versions use
                // the untyped one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    uri = output.getParcelableExtra("uri", Uri.class);
                else
                    uri = output.getParcelableExtra("uri");
                imageUri = null;
                uploadCurrentImage();
            }
        }else{
            Log.e("XXX", "No Capture...");
        }
    }
    /**
     * Decodes the raw upload reply using the charset from its headers and maps the JSON to
     * PlanSummary. A decoding or JSON failure is logged and the method returns, and the outer
     * finally still dismisses progress. Unlike loadItem, status -3 here only finishes the screen.
     */
    private void onUploadResult(NetworkResponse response) {
        try {
            PlanSummary data;
            try {
                String content=new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                data=new Gson().fromJson(content, PlanSummary.class);
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                Log.e("Orbitec", null,e);
                return;
            }
            int status = data.status;
            switch (status) {
                case 1:
                    currentItem =data.plan;
                    totalCount =data.level;
                    currentIndex=data.count;
                    bindItemView();
                    break;
                case 2:
                    RegistrationCompletedActivity.start(this);
                    finish();
                    break;
                case -3:
                    finish();
                    break;
                case 0:
                    String message = data.message;
                    if (message == null || message.isEmpty())
                        message = getResources().getString(StringIds.genericError);
                    MessageDisplay.showErrorMessage(this, message);
                    break;
            }
        }finally { dismissProgress(); }
    }
    private void onUploadError(VolleyError error){
        try {
            String errorMessage = VolleyManager.errorMessage(error, getApplicationContext());
            MessageDisplay.showErrorMessage(this, errorMessage);
        }finally {dismissProgress();}
    }
    private void pickImageFromGallery(){
        String message=getResources().getString(StringIds.chooserTitle);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 4 sends the chosen image to the gallery branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, message), 4);
    }
    /**
     * Reads the image for currentItem and uploads it under the given reference; when skipImage is
     * set, no bytes are read, bytes stay null and the extension stays "skip".
     */
    private void uploadImage(String reference){
        showProgress();
        byte[] bytes=null;
        String extension="skip";
        if (!skipImage) {//If true capture
            try {
                InputStream stream;
                if (imageUri==null) {//From Camera
                    // A camera file's length is known, so the buffer is sized exactly: for a
                    // 250,000 byte file the loop reads until offset reaches 250,000 and stops
                    // without growing the buffer.
                    File imageFile = MediaFiles.getIncidentFile(currentItem.title);
                    bytes = new byte[(int) imageFile.length()];
                    stream = new FileInputStream(imageFile);
                }else {
                    stream = this.getContentResolver().openInputStream(imageUri);
                    // Content URIs give no length here, so the buffer starts at 1 << 20 =
                    // 1,048,576 bytes and doubles each time it is full.
                    bytes = new byte[1 << 20];//1 MebiBytes
                }
                BufferedInputStream input = new BufferedInputStream(stream);
                // fill the buffer sequentially, up to the end of the stream
                int offset = 0;
                // Example for a gallery image of 1,500,000 bytes: the first pass fills 1,048,576
                // bytes and the buffer grows to 2,097,152; reading continues to 1,500,000, where
                // read returns -1, and the copy below trims the buffer to 1,500,000.
                while (offset < bytes.length) {
                    int read = input.read(bytes, offset, bytes.length - offset);
                    if (read < 0)
                        break;
                    offset += read;
                    // Only content URIs grow the buffer; a camera file's loop ends once its
                    // exactly sized buffer is full.
                    if (offset == bytes.length && imageUri != null)
                        bytes = Arrays.copyOf(bytes, 2 * offset);
                }
                input.close();
                // only the bytes read are sent
                bytes = Arrays.copyOf(bytes, offset);
                extension = "jpg";
            } catch (FileNotFoundException e) {
                dismissProgress();
                MessageDisplay.showErrorResource(this, StringIds.fileNotFound);
                return ;
            } catch (IOException e) {
                dismissProgress();
                MessageDisplay.showErrorResource(this, StringIds.genericError);
                return ;
            }
        }
        String url = RegistrationPrefs.getInstance(this).getServiceUrl();
        Response.Listener<NetworkResponse> responseListener = data -> onUploadResult(data);
        Response.ErrorListener errorListener = error -> onUploadError(error);
        // The item title names the upload, and extension is "jpg" for read images and "skip" when
        // nothing was read.
        OrderService.uploadAttachment(getApplicationContext(),reference, currentItem.title,
                extension, bytes, url, responseListener, errorListener);
    }
    private void launchCapture(){
        // Request code 3 is the code that onActivityResult checks for a camera result.
        CameraLauncher.launchCamera(this, currentItem.title, 3);
    }
    private void uploadCurrentImage(){
        String reference=RegistrationPrefs.getInstance(this).getRegistrationId();
        uploadImage(reference);
    }
    /**
     * Fills the screen from currentItem. The skip button is shown and wired only when the item is
     * not marked available; otherwise it is hidden and its listener removed. With currentIndex 2
     * and totalCount 5, the count reads as the progress label followed by " (2 / 5)"; when
     * totalCount is 0 or less, the old text is left as it is.
     */
    protected void bindItemView(){
        binding.titleView.setText(currentItem.description);
        if (currentItem.category!=null && !currentItem.category.isEmpty()) {
            binding.descriptionView.setVisibility(View.VISIBLE);
            binding.descriptionView.setText(currentItem.category);
        }else {
            binding.descriptionView.setVisibility(View.GONE);
            binding.descriptionView.setText("");
        }
        if (currentItem.available) {
            binding.skipButton.setVisibility(View.GONE);
            binding.skipButton.setOnClickListener(null);
        }else {
            binding.skipButton.setVisibility(View.VISIBLE);
            binding.skipButton.setOnClickListener(this);
        }
        if (totalCount>0){
            Resources resources=getResources();
            String message=resources.getString(StringIds.progressLabel)+" ("+currentIndex+" / "+totalCount+")";
            binding.countView.setText(message);
        }
    }
    //Image
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 is a camera result: imageUri is cleared so the camera file is read. Code 4 is a
        // gallery pick: the returned content URI is stored and uploaded, and a missing URI or
        // missing data shows a generic error. Cancelled results do nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            imageUri=null;
            uploadCurrentImage();
        }else
        if (requestCode == 4 && resultCode == Activity.RESULT_OK){
            if (data!=null){
                imageUri = data.getData();
                if (imageUri!=null)
                    uploadCurrentImage();
                else {
                    MessageDisplay.showErrorResource(this, StringIds.genericError);
                }
            }else{
                imageUri=null;
                MessageDisplay.showErrorResource(this, StringIds.genericError);
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Handles the three buttons this activity listens to; capture and gallery clear skipImage
        // before getting an image, while skip sets it and uploads at once.
        int viewId=v.getId();
        if (viewId== IdResources.captureButton) {
            skipImage=false;
            launchCapture();
        }else
            if (viewId== IdResources.galleryButton) {
            skipImage=false;
            pickImageFromGallery();
        }else if (viewId== IdResources.skipButton) {
                skipImage=true;
                uploadCurrentImage();
            }
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding has to exist before bindInputView, which wires its buttons, and loadItem
        // runs last so its reply finds the views ready.
        binding=RegistrationStep5Binding.inflate(getLayoutInflater());
        View rootView=binding.getRoot();
        setContentView(rootView);
        setupToolbar();
        bindInputView();
        loadItem();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 1 needs every permission granted: full acceptance opens the camera and any
        // denial finishes the screen. An empty grant array counts as accepted, because the loop
        // never clears the flag.
        switch (requestCode) {
            case 1: {
                boolean locationAccepted=true;
                for (int i=0;i<grantResults.length;i++){
                    if (grantResults[i]!= PackageManager.PERMISSION_GRANTED) {
                        locationAccepted=false;
                        break;
                    }
                }
                if (locationAccepted)
                    launchCapture();
                else{
                    //denied
                    finish();
                }
                break;
            }
            default:{
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
            }
        }
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The item is restored only if a non-empty title was saved; the keys match the ones
        // written in onSaveInstanceState, with the saved id passed to the constructor.
        String id=savedInstanceState.getString("id");
        if (id!=null && !id.isEmpty()){
            currentItem=new ProductDraft(savedInstanceState.getInt("type"));
            currentItem.title=id;
            currentItem.description=savedInstanceState.getString("lbl");
            currentItem.category=savedInstanceState.getString("desc");
            currentItem.available=savedInstanceState.getBoolean("req");
            currentItem.brand=savedInstanceState.getString("val");
            totalCount =savedInstanceState.getInt("count");
            currentIndex=savedInstanceState.getInt("current");
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first item arrives, so a restore then leaves currentItem
        // null.
        if (currentItem !=null) {
            outState.putString("id",currentItem.title);
            outState.putString("lbl",currentItem.description);
            outState.putString("desc",currentItem.category);
            outState.putInt("type",currentItem.id);
            outState.putBoolean("req",currentItem.available);
            outState.putString("val",currentItem.brand);
            outState.putInt("count", totalCount);
            outState.putInt("current",currentIndex);
        }
    }
    @Override
    protected void bindInputView(){
        super.bindInputView();
        // The capture button is hidden on devices without a camera; the gallery button is wired on
        // every device.
        boolean hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (hasCamera){
            binding.captureButton.setVisibility(View.VISIBLE);
            binding.captureButton.setOnClickListener(this);
        }else binding.captureButton.setVisibility(View.GONE);
        binding.galleryButton.setOnClickListener(this);
    }
}
