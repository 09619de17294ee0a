/*
 * A dialog that asks for one line of text about a Reservation and, when send is pressed, hands the
 * text and the item to an InputListener. The title comes from the item. setItem writes it through
 * the overridden setTitle methods, which reach the label only after onCreate, and onCreate copies
 * it from the item for the first showing. show empties the input every time, so text does not
 * carry over between showings.
 */
package app.conditions;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelterix.common.types.Reservation;
import com.pelterix.hyprapro.R;

public class InputStringDialog extends Dialog implements View.OnClickListener {

    TextView titleLabel;
    EditText messageInput;
    Reservation item;
    InputListener listener = null;

    public InputStringDialog(Context context) {
        super(context, R.style.AppDialog_Alert_WithTitle);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationLeftInOut;
        // The window background is made transparent, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
    }

    /**
     * The item must not be null, because its title is read right away.
     */
    public void setItem(Reservation item) {
        this.item = item;
        // The title reaches the label directly once onCreate has run. If this is called before the
        // dialog is first shown, onCreate applies it from the item.
        setTitle(this.item.title);
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                cancel();
                break;
            case R.id.btn_send:
                // The listener is read once into a local. With no listener set, send only
                // dismisses.
                InputListener listener = this.listener;
                if (listener != null) {
                    // The text is passed exactly as typed, and may be empty.
                    listener.onInputSubmitted(item, messageInput.getText().toString());
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_string);

        messageInput = (EditText) findViewById(R.id.txt_msg);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        titleLabel = (TextView) findViewById(R.id.lbl_title);
        if (item != null) {
            titleLabel.setText(item.title);
        }
    }

    /**
     * Both setTitle overrides write to the layout's title label instead of the window title, and
     * do nothing until onCreate has found that label.
     */
    @Override
    public void setTitle(int title) {
        if (titleLabel != null) {
            titleLabel.setText(title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleLabel != null) {
            titleLabel.setText(title);
        }
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first showing, so messageInput exists by the next
        // line.
        super.show();
        messageInput.requestFocus();
        messageInput.setText("");
    }

    public interface InputListener {
        void onInputSubmitted(Reservation item, String message);
    }
}
