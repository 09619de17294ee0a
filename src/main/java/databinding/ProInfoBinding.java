/*
 * Inflates the sign-up info layout and binds four text fields and a submit button by id in the
 * constructor. Three of the fields come with their TextInputLayout, which carries error and hint
 * text, while the third has only its edit text here.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.hyprapro.R;

/**
 * Binds fragment_registration_pro_info: the calling code, phone, region and address of the sign-up, and its button.
 */
public final class ProInfoBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextInputLayout firstLayout;
    public final TextInputEditText firstInput;
    public final TextInputLayout secondLayout;
    public final TextInputEditText secondInput;
    public final TextInputEditText thirdInput;
    public final TextInputLayout fourthLayout;
    public final TextInputEditText fourthInput;
    public final Button submitButton;

    private ProInfoBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.firstLayout = rootView.findViewById(R.id.first_layout);
        this.firstInput = rootView.findViewById(R.id.first_input);
        this.secondLayout = rootView.findViewById(R.id.second_layout);
        this.secondInput = rootView.findViewById(R.id.second_input);
        // The third input has no layout field, so this binding gives no way to show an error on
        // it.
        this.thirdInput = rootView.findViewById(R.id.third_input);
        this.fourthLayout = rootView.findViewById(R.id.fourth_layout);
        this.fourthInput = rootView.findViewById(R.id.fourth_input);
        this.submitButton = rootView.findViewById(R.id.submit_button);
    }

    public static ProInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // As in the other bindings, with attachToParent true the returned view is the parent, and
        // the cast expects a LinearLayout.
        return new ProInfoBinding((LinearLayout) inflater.inflate(R.layout.fragment_registration_pro_info, parent, attachToParent));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
