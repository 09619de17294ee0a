/*
 * Inflates the registration home layout and holds only its root, since no child views are looked
 * up; getRoot hands that LinearLayout to the caller.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.pelterix.hyprapro.R;

/**
 * Binds fragment_registration_home: the home screen of the registration, which shows only its progress.
 */
public final class HomeBinding implements ViewBinding {
    private final LinearLayout rootView;

    private HomeBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    public static HomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Throws ClassCastException if the layout's root element is not a LinearLayout.
        return new HomeBinding((LinearLayout) inflater.inflate(R.layout.fragment_registration_home, parent, attachToParent));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
