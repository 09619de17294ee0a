/*
 * Steps the user through the documents the server asks for, one at a time. loadDocument fetches
 * the next attachment, and status 1 binds it along with a counter. A camera photo or a picked
 * image sets imageUri and shows the upload button. uploadDocument reads the image bytes and sends
 * them as jpg. The upload response is parsed into a PlanSummary, and status 1 brings up the next
 * document, so the cycle repeats until status 2 moves on. selectedDocument, documentCount and
 * currentIndex are shared between loading, binding and saved state.
 */
package com.pelterix.registrationv2.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import res.StringIds;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.pelterix.common.types.BaseResponse;

import com.pelterix.common.types.PlanSummary;

import com.pelterix.common.types.ProductDraft;

import app.core.OrderService;

import app.core.RegistrationPrefs;

import app.core.VolleyManager;

import databinding.DocumentSelectBinding;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import navigation.RegistrationNavigator;

public class DocumentSelectFragment extends BaseFragment<DocumentSelectBinding> {
    /**
     * Null until a load or restore sets it; launchCamera, bindDocument, saveState and uploadBytes
     * all dereference it.
     */
    ProductDraft selectedDocument;
    /**
     * Total number of documents for the counter; the counter is shown only when this is above
     * zero.
     */
    int documentCount;
    int currentIndex;
    /**
     * The URI handed to the camera; it becomes imageUri only after the camera reports success.
     */
    private Uri pendingPhotoUri = null;
    /**
     * The image to upload; it is cleared when the server moves on to another document.
     */
    private Uri imageUri = null;
    boolean imageSelected = false;
    private final ActivityResultLauncher<Uri> takePictureLauncher;
    private final ActivityResultLauncher<String> pickImageLauncher;


    /**
     * Launchers have to be registered before the fragment is created, which is why this happens in
     * the constructor and not in a click handler.
     */
    public DocumentSelectFragment() {
        takePictureLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), takenOk -> onPhotoTaken(takenOk));
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> onImagePicked(uri));
    }

    private void handleDocumentResponse(NetworkResponse response) {
        PlanSummary summary;
        try {
            // The body is decoded with the charset from the response headers; a decode or JSON
            // failure is logged, loading is hidden and no status is handled.
            String responseText = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Gson codec = new Gson();
            summary = codec.fromJson(responseText, PlanSummary.class);
        }
        catch(UnsupportedEncodingException | JsonSyntaxException ex) {
            Log.e("AppLog", null, ex);
            hideLoading();
            return;
        }
        try{
            int code = summary.status;
            // 0 shows an error message, 1 replaces the document, 2 leaves the document step, and
            // -3 resets to home; other codes only hide loading.
            switch (code) {
                case 0:
                    handleSuccessResponse(summary);
                    break;
                case 1:
                    // Clearing the image and hiding upload here stops the previous photo from
                    // being sent for the new document.
                    imageUri = null;
                    binding.previewImage.setImageDrawable(null);
                    binding.uploadButton.setVisibility(View.GONE);
                    selectedDocument = summary.plan;
                    documentCount = summary.level;
                    currentIndex = summary.count;
                    bindDocument();
                    break;
                case 2:
                    RegistrationNavigator.openAfterDocuments(this);
                    break;
                case -3:
                    returnToHome();
                    break;
            }
        }
        finally {
            hideLoading();
        }
    }

    private void onDocumentError(VolleyError error) {
        try {
            String err = VolleyManager.errorMessage(error, requireContext());
            showError(err);
        }
        finally {
            hideLoading();
        }
    }

    private void returnToHome() {
        // Every registration preference is cleared before the activity is recreated, so the flow
        // starts again from empty prefs; recreate is skipped if the fragment is detached.
        RegistrationPrefs.getInstance(requireContext()).clear();
        showToast("Should go back to Home Fragment and clear stack.");
        if(getActivity() != null)
            getActivity().recreate();
    }

    private void launchImagePicker() {
        // Only image types are offered; the chosen URI, or null on cancel, arrives in
        // onImagePicked.
        pickImageLauncher.launch("image/*");
    }

    private void uploadDocument() {
        // readImageBytes returns null when no image is selected or reading fails, and then nothing
        // is uploaded.
        byte[] blob = readImageBytes(imageUri);
        if(blob != null) {
            showToast("Bytes = " + blob.length);
            // The extension is always jpg, whatever the picked file's type.
            String ext = "jpg";
            uploadBytes(blob, ext);
        }
    }

    private void handleSuccessResponse(BaseResponse response) {
        String errMsg;
        // Uses the server message if it is non-empty, otherwise a generic error text.
        if(response.message != null && !response.message.isEmpty())
            errMsg = response.message;
        else
            errMsg = getResources().getString(StringIds.genericError);
        showError(errMsg);
    }

    private void skipDocument() {
        showToast("Skip this document...");
    }

    private void launchCamera() {
        File imageFile = null;
        try {
            // The title is the temp-file prefix; File.createTempFile throws for a prefix shorter
            // than three characters, which ends up in the catch below.
            String fileName = selectedDocument.title;
            imageFile = File.createTempFile(fileName, ".jpg");
            imageFile.createNewFile();
            // The file is removed when the VM exits, not after upload.
            imageFile.deleteOnExit();
        }
        catch(Exception exp) {
            showErrorRes(StringIds.genericError);
            return;
        }
        // FileProvider.getUriForFile throws unless a provider with this authority exists and its
        // paths cover the temp file's directory.
        pendingPhotoUri = FileProvider.getUriForFile(requireContext().getApplicationContext(),
                String.format("%s.MyFileProvider", requireContext().getPackageName()),
                imageFile);

        // The camera writes into that URI, and onPhotoTaken then receives whether it succeeded.
        takePictureLauncher.launch(pendingPhotoUri);
    }

    private void restoreState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            String id = savedInstanceState.getString("id");
            // A non-empty id is the sign that a document was saved; the keys match saveState, for
            // example "type" holds the saved id field and "req" holds available.
            if(!TextUtils.isEmpty(id)) {
                // restore document info
                int type = savedInstanceState.getInt("type");
                selectedDocument = new ProductDraft(type);
                selectedDocument.title = id;
                selectedDocument.description = savedInstanceState.getString("lbl");
                selectedDocument.category = savedInstanceState.getString("desc");
                selectedDocument.available = savedInstanceState.getBoolean("req");
                selectedDocument.brand = savedInstanceState.getString("val");
                documentCount = savedInstanceState.getInt("count");
                currentIndex = savedInstanceState.getInt("current");
            }
        }
    }

    /**
     * Key names have to stay in step with restoreState; the caller ensures selectedDocument is
     * non-null.
     */
    private void saveState(Bundle outState) {
        outState.putString("id", selectedDocument.title);
        outState.putString("lbl", selectedDocument.description);
        outState.putString("desc", selectedDocument.category);
        outState.putInt("type", selectedDocument.id);
        outState.putBoolean("req", selectedDocument.available);
        outState.putString("val", selectedDocument.brand);
        outState.putInt("count", documentCount);
        outState.putInt("current", currentIndex);
    }

    private void uploadBytes(byte[] blob, String ext) {
        // Hidden again in handleDocumentResponse or onDocumentError.
        showLoading();
        Context context = requireContext();
        String regId = RegistrationPrefs.getInstance(context).getRegistrationId();
        String url = RegistrationPrefs.getInstance(context).getServiceUrl();
        OrderService.uploadAttachment(context.getApplicationContext(),
                regId, selectedDocument.title, ext, blob, url,
                (res) -> {
                    handleDocumentResponse(res);
                },
                (error) -> {
                    onDocumentError(error);
                });
    }

    private void loadDocument() {
        // The previous document's controls and preview are cleared before the request, so they
        // cannot be used while the next one loads.
        binding.uploadButton.setVisibility(View.GONE);
        binding.skipButton.setVisibility(View.GONE);
        binding.previewImage.setImageDrawable(null);
        showLoading();
        Context context = requireContext();
        String regId = RegistrationPrefs.getInstance(context).getRegistrationId();
        String serviceUrl = RegistrationPrefs.getInstance(context).getServiceUrl();
        OrderService.fetchNextAttachment(context.getApplicationContext(), regId, serviceUrl,
                (summary)-> {
                    onDocumentLoaded(summary);
                },
                (error)-> {
                    onLoadError(error);
                });
    }

    private byte[] readImageBytes(Uri uri) {
        // Stays null for a null URI, so the method then returns null without showing an error.
        byte[] buffer = null;
        if(uri != null) {
            try {
                InputStream stream = requireContext().getContentResolver().openInputStream(uri);
                BufferedInputStream bufInput = new BufferedInputStream(stream);
                final int BUFFER_SIZE = 1024 * 1024; // 1 MB
                // collect the whole stream, one chunk at a time
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] chunk = new byte[BUFFER_SIZE];
                int count;
                // The content is copied in chunks of up to 1 MB until read returns -1; for
                // example, a 2.5 MB image takes at least three reads, and the whole file ends up
                // in memory.
                while((count = bufInput.read(chunk, 0, BUFFER_SIZE)) != -1) {
                    output.write(chunk, 0, count);
                }
                bufInput.close();
                buffer = output.toByteArray();
                return buffer;
            }
            catch(FileNotFoundException exp) {
                // Both failure paths hide loading, show an error and return null, so
                // uploadDocument sends nothing.
                hideLoading();
                showErrorRes(StringIds.fileNotFound);
                return null;
            }
            catch(IOException ioe) {
                hideLoading();
                showErrorRes(StringIds.genericError);
                return null;
            }
        }
        return buffer;
    }


    private void onDocumentLoaded(PlanSummary summary) {
        try{
            int code = summary.status;
            // Same status handling as the upload response, except case 1 does not need to reset
            // the preview because loadDocument already did.
            switch (code) {
                case 0:
                    handleSuccessResponse(summary);
                    break;
                case 1:
                    selectedDocument = summary.plan;
                    documentCount = summary.level;
                    currentIndex = summary.count;
                    bindDocument();
                    break;
                case 2:
                    RegistrationNavigator.openAfterDocuments(this);
                    break;
                case -3:
                    returnToHome();
                    break;
            }
        }
        finally {
            hideLoading();
        }
    }

    private void onLoadError(VolleyError error) {
        try {
            String err = VolleyManager.errorMessage(error, requireContext());
            showError(err);
        }
        finally {
            hideLoading();
        }
    }

    private void onPhotoTaken(Boolean takenOk) {
        // A cancelled or failed capture leaves any earlier imageUri and preview in place.
        if(takenOk && (pendingPhotoUri != null)) {
            imageUri = pendingPhotoUri;
            Log.w("XXX", "Image saved to : " + imageUri);
            binding.previewImage.setImageURI(imageUri);
            binding.uploadButton.setVisibility(View.VISIBLE);
        }
    }

    private void onImagePicked(Uri uri) {
        // A null URI means the picker was cancelled; the state is not changed.
        if(uri != null) {
            imageUri = uri;
            Log.w("XXX", "Image saved to : " + imageUri);
            binding.previewImage.setImageURI(uri);
            binding.uploadButton.setVisibility(View.VISIBLE);
        }
    }

    private void onCameraClicked(View view) {
        launchCamera();
    }

    private void onGalleryClicked(View view) {
        launchImagePicker();
    }

    private void onSkipClicked(View view) {
        skipDocument();
    }

    private void onUploadClicked(View view) {
        uploadDocument();
    }

    protected void bindDocument() {
        binding.labelText.setText(selectedDocument.description);
        // The description line is hidden and emptied when category is empty, so text from a
        // previous document does not remain.
        if(TextUtils.isEmpty(selectedDocument.category)) {
            binding.descriptionText.setVisibility(View.GONE);
            binding.descriptionText.setText("");
        }
        else {
            binding.descriptionText.setVisibility(View.VISIBLE);
            binding.descriptionText.setText(selectedDocument.category);
        }
        // Skip is offered only when available is false.
        if(selectedDocument.available) {
            binding.skipButton.setVisibility(View.GONE);
        }
        else {
            binding.skipButton.setVisibility(View.VISIBLE);
        }
        // For currentIndex 2 and documentCount 5, the counter format gets 2 and 5; with a count of
        // 0 the counter keeps its earlier text.
        if(documentCount > 0) {
            String count = getResources().getString(StringIds.documentCounter, currentIndex, documentCount);
            binding.counterText.setText(count);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DocumentSelectBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first document arrives, because saveState would dereference
        // null.
        if(selectedDocument != null) {
            saveState(outState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restored values apply only until loadDocument's response replaces them.
        restoreState(savedInstanceState);
        PackageManager manager = requireContext().getPackageManager();
        // The camera button is wired and shown only when the device reports some camera.
        if(manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            binding.cameraButton.setOnClickListener(btn -> onCameraClicked(btn));
            binding.cameraButton.setVisibility(View.VISIBLE);
        }
        else {
            binding.cameraButton.setVisibility(View.GONE);
        }
        binding.galleryButton.setOnClickListener(btn -> {
            onGalleryClicked(btn);
        });
        binding.skipButton.setOnClickListener(btn -> {
            onSkipClicked(btn);
        });
        binding.uploadButton.setOnClickListener(btn -> {
            onUploadClicked(btn);
        });
        loadDocument();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
