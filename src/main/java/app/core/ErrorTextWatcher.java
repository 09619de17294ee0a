/*
 * Watches an input field and shows the given error message on its TextInputLayout whenever the
 * text becomes empty, removing the error once it is non-empty; only afterTextChanged does
 * anything.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

public class ErrorTextWatcher implements TextWatcher{

    private TextInputLayout inputLayout;
    private String errorMessage;

    public ErrorTextWatcher(TextInputLayout inputLayout, String errorMessage) {
        this.inputLayout = inputLayout;
        this.errorMessage = errorMessage;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){

    }

    @Override
    public void afterTextChanged(Editable s){
        int length = s.length();
        if(length == 0){
            inputLayout.setError(errorMessage);
        } else {
            // Disabling error display clears the shown message; the next empty text re-shows it
            // via setError.
            inputLayout.setErrorEnabled(false);
        }
    }
}
