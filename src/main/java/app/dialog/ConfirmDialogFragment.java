/*
 * Shows an optional title and a web page loaded from a URL, with cancel and confirm buttons that
 * report false or true to a listener. newInstance stores title and url in the fragment arguments,
 * and onCreate reads them back into fields. onViewCreated then binds the views from those fields,
 * so onCreate must run before the views are bound.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.IdRes;
import app.config.LayoutIds;

/**
 * The listener is set by the one-argument constructor, or after recreation is the host activity
 * when it is a ConfirmListener; both buttons call it only when it is set.
 */
public class ConfirmDialogFragment extends Fragment {
    private ConfirmListener listener;
    private String title, url;

    public interface ConfirmListener {
        void onResult(boolean confirmed);
    }
    public ConfirmDialogFragment() {}

    public ConfirmDialogFragment(ConfirmListener listener) {
        this.listener = listener;
    }

    private void bindViews(View view) {
        TextView titleText = view.findViewById(IdRes.titleText);
        boolean hasTitle = !TextUtils.isEmpty(title);
        if(hasTitle)
            titleText.setText(title);
        // An empty or null title hides the view with GONE, so it takes no layout space.
        titleText.setVisibility(hasTitle ? View.VISIBLE : View.GONE);

        WebView htmlText = view.findViewById(IdRes.webView);
        htmlText.loadUrl(url);

        view.findViewById(IdRes.cancelButton).setOnClickListener(v -> onCancelClicked(v));
        view.findViewById(IdRes.confirmButton).setOnClickListener(v -> onConfirmClicked(v));
    }
    private void onCancelClicked(View v) {
        if(listener != null)
            listener.onResult(false);
    }
    private void onConfirmClicked(View v) {
        if(listener != null)
            listener.onResult(true);
    }

    public static ConfirmDialogFragment newInstance(String title, String url, ConfirmListener listener) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment(listener);

        Bundle args = new Bundle();
        // Title and url travel in the arguments because the framework keeps arguments across
        // recreation, while the listener field is lost and must be found again in onCreate.
        args.putString("title", title);
        args.putString("url", url);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework, not this call, adds the returned view to
        // container.
        return inflater.inflate(LayoutIds.confirmDialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * If getArguments() returns null, title and url stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(listener == null && getActivity() instanceof ConfirmListener)
            listener = (ConfirmListener) getActivity();
        Bundle args = getArguments();
        if(args != null) {
            title = args.getString("title");
            url = args.getString("url");
        }
    }
}
