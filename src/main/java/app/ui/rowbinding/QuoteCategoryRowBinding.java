/*
 * Wraps a row_quote_request_category card and its two text views, category and count, found by the
 * ids lbl_category and lbl_count. inflate creates the card and passes it to bind, and bind either
 * returns a binding with both views or throws an exception naming the first missing id.
 */
package app.ui.rowbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.pelterix.hyprapro.R;

public final class QuoteCategoryRowBinding implements ViewBinding {
    private final MaterialCardView rootView;
    public final TextView category;
    public final TextView count;

    private QuoteCategoryRowBinding(MaterialCardView rootView, TextView category, TextView count) {
        this.rootView = rootView;
        this.category = category;
        this.count = count;
    }

    /**
     * lbl_category is checked before lbl_count, so if both are absent only lbl_category appears in
     * the exception message.
     */
    public static QuoteCategoryRowBinding bind(View rootView) {
        int i = R.id.lbl_category;
        TextView textView_category = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_category);
        if (textView_category != null) {
            i = R.id.lbl_count;
            TextView textView_count = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_count);
            if (textView_count != null) {
                return new QuoteCategoryRowBinding((MaterialCardView) rootView, textView_category, textView_count);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    public static QuoteCategoryRowBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachToParent) {
        // The card is inflated unattached so that bind gets the card rather than viewGroup; it is
        // added by hand only when attachToParent is true.
        View inflate = inflater.inflate(R.layout.row_quote_request_category, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override 
    public MaterialCardView getRoot() {
        return this.rootView;
    }
}
