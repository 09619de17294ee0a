/*
 * A hand-written view binding for the cell validation screen. inflate builds the layout, and the
 * private constructor looks up each child once by id, so callers use fields instead of
 * findViewById. The root must be a LinearLayout, since inflate casts it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.hyprapro.R;

/**
 * Binds fragment_registration_cell_validate: the code received by text message, its validity, and the back and submit buttons.
 */
public final class CellValidateBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView periodText;
    public final TextInputLayout cellLayout;
    public final TextInputEditText cellInput;
    public final Button backButton;
    public final Button submitButton;

    private CellValidateBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null for any id missing from the layout, and the field then stays
        // null; no check is made here.
        this.periodText = rootView.findViewById(R.id.period_text);
        this.cellLayout = rootView.findViewById(R.id.cell_layout);
        this.cellInput = rootView.findViewById(R.id.cell_input);
        this.backButton = rootView.findViewById(R.id.back_button);
        this.submitButton = rootView.findViewById(R.id.submit_button);
    }

    public static CellValidateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, inflate returns the parent rather than the inflated layout,
        // so the cast and the lookups then apply to the parent.
        return new CellValidateBinding((LinearLayout) inflater.inflate(R.layout.fragment_registration_cell_validate, parent, attachToParent));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
