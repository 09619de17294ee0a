/*
 * Fragment showing an optional message on an optional background colour, with an icon animation
 * and close and action buttons that report to a MessageListener. newInstance puts only non-empty
 * message and colour strings into the arguments and sets the listener directly. onCreate reads the
 * arguments back, and onViewCreated applies them and binds the buttons.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.ThemeAttrs;
import app.config.IdRes;
import app.config.LayoutIds;

/**
 * A {@link Fragment} showing a message with a close and an action button.
 * Use {@link #newInstance} to create an instance of this fragment.
 */
public class MessageFragment extends Fragment {

    public interface MessageListener {
        void onClose();
        void onAction();
    }

    /**
     * Set by newInstance or setListener and not kept in the arguments; both click handlers do
     * nothing while it is null.
     */
    MessageListener listener;
    private String message;
    private String backgroundColor;

    private void onCloseClicked(View v) {
        if (listener != null) {
            listener.onClose();
        }
    }

    private void onActionClicked(View v) {
        if (listener != null) {
            listener.onAction();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param message the message to display
     * @param background background color
     * @return A new instance of MessageFragment
     */
    public static MessageFragment newInstance(String message, String background, MessageListener listener) {
        MessageFragment fragment = new MessageFragment();

        Bundle args = new Bundle();
        // Null or empty strings leave the key out, so onCreate reads null and onViewCreated skips
        // that setting.
        if (!TextUtils.isEmpty(message)) {
            args.putString("message", message);
        }

        if (!TextUtils.isEmpty(background)) {
            args.putString("bg_color", background);
        }

        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutIds.fragmentMessage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a message the label keeps the text from the layout.
        if (!TextUtils.isEmpty(this.message)) {
            ((TextView) view.findViewById(IdRes.labelText)).setText(this.message);
        }

        if (!TextUtils.isEmpty(this.backgroundColor)) {
            // Color.parseColor accepts forms like "#RRGGBB", "#AARRGGBB" or a colour name and
            // throws IllegalArgumentException otherwise; any failure leaves the layout's
            // background, while "#FF0000" gives opaque red.
            try {
                int backgroundColor = Color.parseColor(this.backgroundColor);
                view.setBackgroundColor(backgroundColor);
            } catch (Exception e) {
                // ignore
            }
        }

        // The animation resource is loaded against this fragment's context and attached to the
        // icon view.
        Animation hyperspaceJump = AnimationUtils.loadAnimation(this.getContext(), ThemeAttrs.iconAnimation);
        view.findViewById(IdRes.iconView).setAnimation(hyperspaceJump);

        view.findViewById(IdRes.closeButton).setOnClickListener((v) -> onCloseClicked(v));
        view.findViewById(IdRes.actionButton).setOnClickListener((v) -> onActionClicked(v));
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built without newInstance; both fields
        // then stay null.
        if (this.getArguments() != null) {
            this.message = this.getArguments().getString("message");
            this.backgroundColor = this.getArguments().getString("bg_color");
        }
    }
}
