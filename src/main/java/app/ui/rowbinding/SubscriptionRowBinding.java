/*
 * Wraps a row_my_subscription card with two text views, description and name, from the ids
 * lbl_description and lbl_name. inflate creates the card unattached, adds it to viewGroup if
 * asked, and passes it to bind, which returns a binding only when both views exist.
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

public final class SubscriptionRowBinding implements ViewBinding {
    private final MaterialCardView rootView;
    public final TextView description;
    public final TextView name;

    private SubscriptionRowBinding(MaterialCardView rootView, TextView description, TextView name) {
        this.rootView = rootView;
        this.description = description;
        this.name = name;
    }

    /**
     * lbl_description is looked up before lbl_name, so when both are missing the exception names
     * lbl_description; a root that is not a MaterialCardView fails the cast with
     * ClassCastException.
     */
    public static SubscriptionRowBinding bind(View rootView) {
        int i = R.id.lbl_description;
        TextView textView_description = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_description);
        if (textView_description != null) {
            i = R.id.lbl_name;
            TextView textView_name = (TextView) ViewBindings.findChildViewById(rootView, R.id.lbl_name);
            if (textView_name != null) {
                return new SubscriptionRowBinding((MaterialCardView) rootView, textView_description, textView_name);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    public static SubscriptionRowBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.row_my_subscription, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Returns the card typed as MaterialCardView rather than plain View.
     */
    @Override 
    public MaterialCardView getRoot() {
        return this.rootView;
    }
}
