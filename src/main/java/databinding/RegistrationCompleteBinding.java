/*
 * Inflates the registration-complete layout and keeps only its root LinearLayout, as no child
 * views are bound; a caller that needs a child must look it up from getRoot itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.pelterix.hyprapro.R;

/**
 * Binds fragment_registration_complete: the message that the registration is complete.
 */
public final class RegistrationCompleteBinding implements ViewBinding {
    private final LinearLayout rootView;

    private RegistrationCompleteBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    public static RegistrationCompleteBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, inflate returns the parent instead, so the cast then applies
        // to the parent.
        return new RegistrationCompleteBinding((LinearLayout) inflater.inflate(R.layout.fragment_registration_complete, parent, attachToParent));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
