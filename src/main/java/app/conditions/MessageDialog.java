/*
 * Message dialog whose layout is picked by a type code; showMessage builds the non-cancelable
 * warning version. The layout is inflated in onCreate, so the title and content views exist only
 * after show(). That is why showMessage calls show() before setTitleAndContent. Closing dismisses
 * the dialog and also finishes the activity.
 */
package app.conditions;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelterix.hyprapro.R;

public class MessageDialog extends Dialog {
    Activity activity = null;
    /**
     * 1 picks the success layout, 2 the warning layout and 3 the error layout; any other value
     * keeps the plain layout.
     */
    int type = 0;
    TextView titleView;
    TextView contentView;

    private MessageDialog(Activity activity, int type) {
        super(activity, R.style.AppDialog_Alert_WithTitle);
        this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationLeftInOut;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        this.type = type;
        this.activity = activity;
    }

    public static MessageDialog showMessage(Activity activity, String content) {
        MessageDialog dialog = new MessageDialog(activity, 2);
        dialog.setCancelable(false);
        // Must come before setTitleAndContent, because titleView and contentView are bound in
        // onCreate and are still null until the dialog is shown.
        dialog.show();
        dialog.setTitleAndContent(activity.getResources().getString(R.string.warning), content);

        return dialog;
    }

    /**
     * A null or empty title hides the title view with GONE. The content is set as given.
     */
    public void setTitleAndContent(String title, String content) {
        if (title != null && !title.isEmpty()) {
            this.titleView.setText(title);
            this.titleView.setVisibility(View.VISIBLE);
        } else {
            this.titleView.setText("");
            this.titleView.setVisibility(View.GONE);
        }

        this.contentView.setText(content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int resource = R.layout.layout_message;
        switch (this.type) {
            case 1:
                resource = R.layout.layout_message_success;
                break;
            case 2:
                resource = R.layout.layout_message_warning;
                break;
            case 3:
                resource = R.layout.layout_message_error;
                break;
        }

        this.setContentView(resource);

        this.titleView = findViewById(R.id.lbl_title);
        this.titleView.setVisibility(View.GONE);

        this.contentView = findViewById(R.id.lbl_content);

        this.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Finishing the activity passed in means closing the message also leaves that
                // screen.
                activity.finish();
            }
        });
    }
}
