/*
 * Inflates the form page layout and binds its WebView and its close and save buttons; loading
 * content and handling the buttons are left to the caller.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.pelterix.hyprapro.R;

/**
 * Binds fragment_registration_web_view_form: the form page and its close and save buttons.
 */
public final class WebViewFormBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final WebView webView;
    public final Button closeButton;
    public final Button saveButton;

    private WebViewFormBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // The WebView is only looked up here; its settings, such as JavaScript, keep their
        // defaults until the caller changes them.
        this.webView = rootView.findViewById(R.id.web_view);
        this.closeButton = rootView.findViewById(R.id.close_button);
        this.saveButton = rootView.findViewById(R.id.save_button);
    }

    public static WebViewFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new WebViewFormBinding((LinearLayout) inflater.inflate(R.layout.fragment_registration_web_view_form, parent, attachToParent));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
