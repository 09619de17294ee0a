/*
 * Inflates the document selection layout and keeps its label, description, counter, preview and
 * four buttons as public final fields, each looked up once in the constructor. Callers reach the
 * views through these fields and the root through getRoot, which returns the same LinearLayout the
 * constructor received.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.pelterix.hyprapro.R;

/**
 * Binds fragment_registration_document_select: the document asked for (label, description, counter), its preview, and the camera, gallery, skip and upload buttons.
 */
public final class DocumentSelectBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView labelText;
    public final TextView descriptionText;
    public final TextView counterText;
    public final ImageView previewImage;
    public final Button cameraButton;
    public final Button galleryButton;
    public final Button skipButton;
    public final Button uploadButton;

    /**
     * Private, so instances come only from inflate.
     */
    private DocumentSelectBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.labelText = rootView.findViewById(R.id.label_text);
        this.descriptionText = rootView.findViewById(R.id.description_text);
        this.counterText = rootView.findViewById(R.id.counter_text);
        this.previewImage = rootView.findViewById(R.id.preview_image);
        this.cameraButton = rootView.findViewById(R.id.camera_button);
        this.galleryButton = rootView.findViewById(R.id.gallery_button);
        this.skipButton = rootView.findViewById(R.id.skip_button);
        this.uploadButton = rootView.findViewById(R.id.upload_button);
    }

    public static DocumentSelectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing a parent with attachToParent false gives the layout the parent's layout params
        // without adding it to the parent; the caller then adds the root itself.
        return new DocumentSelectBinding((LinearLayout) inflater.inflate(R.layout.fragment_registration_document_select, parent, attachToParent));
    }

    @Override
    public View getRoot() {
        // Returns the root captured at construction, not a fresh lookup.
        return rootView;
    }
}
