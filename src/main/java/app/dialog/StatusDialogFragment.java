/*
 * Shows a location problem as an image and a message for the Speed or Unavailable status, with
 * close and retry buttons. newInstance puts the status name and any non-empty message into the
 * arguments, onCreate restores them, and onViewCreated finds the views and draws them through
 * updateMessage. Retry checks the location status again. Speed or Unavailable redraw the screen in
 * place, while Ok or InvalidSession are passed to the listener.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.IdRes;
import app.config.LayoutIds;
import app.config.LocationHelper;
import app.config.ResourceIds;
import app.config.TemplateCatalog;
import app.config.ThemeAttrs;

public class StatusDialogFragment extends Fragment {
    public interface StatusListener {
        void onStatusResult(LocationHelper.LocationStatus status);
        void onClose();
    }
    private LocationHelper.LocationStatus status;
    private String message;
    /**
     * Set only through setListener. A fragment recreated by the framework has none until
     * setListener is called again, and until then the result and close callbacks are dropped.
     */
    StatusListener listener;
    TextView messageView;
    ImageView statusImage;

    private void handleStatus() {
        Context ctx = getContext();
        LocationHelper.LocationStatus newStatus = LocationHelper.checkLocationStatus(ctx);
        switch (newStatus) {
            case Unavailable:
            case Speed:
                status = newStatus;
                // Clearing message makes updateMessage show the built-in text for the new status
                // instead of the text given to newInstance.
                message = null;
                updateMessage();
                break;
            case Ok:
            // These leave the screen unchanged; statuses not listed in the switch have no effect.
            case InvalidSession:
                if(listener != null)
                    listener.onStatusResult(newStatus);
                break;
        }
    }
    private void onCloseClicked(View v) {
        if(listener != null)
            listener.onClose();
    }
    private void onRetryClicked(View v) {
        handleStatus();
    }

    public static StatusDialogFragment newInstance(LocationHelper.LocationStatus status, String message, StatusListener listener) {
        StatusDialogFragment fragment = new StatusDialogFragment();

        Bundle args = new Bundle();
        // An empty message is left out, so onCreate reads null and updateMessage falls back to the
        // status's default text.
        if(!TextUtils.isEmpty(message))
            args.putString("message", message);
        // Stored by name because onCreate rebuilds it with valueOf; a null status throws
        // NullPointerException here.
        args.putString("status", status.name());
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * Needs messageView and statusImage, so it works only after onViewCreated has found them. A
     * given message takes priority over the default text. For a status other than Speed or
     * Unavailable, only a given message is shown and the image is left unchanged.
     */
    private void updateMessage() {
        if(!TextUtils.isEmpty(message))
            messageView.setText(message);

        switch (status) {
            case Speed:
                statusImage.setImageResource(TemplateCatalog.speedImage);
                if(TextUtils.isEmpty(message))
                    messageView.setText(ResourceIds.speedMessage);
                break;

            case Unavailable:
                statusImage.setImageResource(TemplateCatalog.unavailableImage);
                if(TextUtils.isEmpty(message))
                    messageView.setText(ResourceIds.unavailableMessage);
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.statusDialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageView = (TextView)view.findViewById(IdRes.messageText);
        statusImage = (ImageView)view.findViewById(IdRes.statusImage);
        updateMessage();

        Animation animation = AnimationUtils.loadAnimation(getContext(), ThemeAttrs.statusAnimation);
        view.findViewById(IdRes.statusImage).setAnimation(animation);
        view.findViewById(IdRes.closeButton).setOnClickListener(v -> onCloseClicked(v));
        view.findViewById(IdRes.retryButton).setOnClickListener(v -> onRetryClicked(v));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            message = args.getString("message");
            // valueOf throws NullPointerException when no status was stored, and
            // IllegalArgumentException when the stored name matches no constant.
            status = LocationHelper.LocationStatus.valueOf(args.getString("status"));
        }
    }
}
