/*
 * Inflates the fifth registration step layout and binds its three texts and three buttons. Unlike
 * the other bindings, inflate takes only the inflater and never attaches the view, leaving the
 * caller to place the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.pelterix.hyprapro.R;

/**
 * Binds activity_registration_step5: the document's title, description and counter, and the
 * capture, gallery and skip buttons.
 */
public final class RegistrationStep5Binding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView titleView;
    public final TextView descriptionView;
    public final TextView countView;
    public final Button captureButton;
    public final Button galleryButton;
    public final Button skipButton;

    private RegistrationStep5Binding(LinearLayout rootView) {
        this.rootView = rootView;
        this.titleView = rootView.findViewById(R.id.title_view);
        this.descriptionView = rootView.findViewById(R.id.description_view);
        this.countView = rootView.findViewById(R.id.count_view);
        this.captureButton = rootView.findViewById(R.id.capture_button);
        this.galleryButton = rootView.findViewById(R.id.gallery_button);
        this.skipButton = rootView.findViewById(R.id.skip_button);
    }

    public static RegistrationStep5Binding inflate(LayoutInflater inflater) {
        // With a null parent, the inflater ignores the root element's layout_ attributes, since it
        // has no parent to build layout params from.
        return new RegistrationStep5Binding((LinearLayout) inflater.inflate(R.layout.activity_registration_step5, null, false));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
