/*
 * Address text field with suggestions that tracks whether its text matches an address picked from
 * the list. Inflation reads three styled attributes: hint, completion hint and minimum characters.
 * It also wires a suggestion adapter given the driver's locality setting. Picking a suggestion
 * stores the formatted address and its coordinates and marks the field valid. Losing focus
 * compares the text to the stored address again, so editing after a pick makes the field invalid.
 * validate() reads that flag and shows an empty-address or unknown-address error, and setAddress
 * fills the field from code.
 */
package com.pelterix.hyprapro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Address;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.config.LocationHelper;
import app.core.AppSettings;
import app.core.UiUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.StyleableAttrIds;

import ui.adapter.AddressSuggestAdapter;

public class AddressPicker extends RelativeLayout {

    AutoCompleteTextView addressInput;
    TextInputLayout addressLayout;
    ImageView addressIcon;
    /**
     * Formatted text of the last picked or set address, and null until one of those happens;
     * getAddress reports null as an empty string.
     */
    String address;
    /**
     * Coordinates of that address: null until set, and (-1, -1) after setAddress with a null or
     * empty address.
     */
    LatLng latLng;

    /**
     * Recomputed on blur and at the end of setAddress; validate() trusts it without comparing the
     * text again.
     */
    boolean validAddress;
    View rootView;

    public AddressPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        String addressHint = "";
        String addressCompletionHint = "";
        // Fallback threshold used when no attributes are given or the attribute is absent.
        int addressMinCharacters = 3;

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes
                    (
                            attrs, StyleableAttrIds.addressPickerAttrs,
                            0, 0
                    );

            try {
                // The indices are positions in the StyleableAttrIds.addressPickerAttrs array;
                // getString returns null when the attribute is not set.
                addressHint = typedArray.getString(2);
                addressCompletionHint = typedArray.getString(0);
                addressMinCharacters = typedArray.getInt(1, 3);
            } finally {
                // Recycled in finally so the TypedArray is released even if a read throws.
                typedArray.recycle();
            }
        }

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_address_picker, this, true);
        rootView.setPadding(0,0,0,0);

        addressLayout = (TextInputLayout)rootView.findViewById(R.id.til_autocomplete);
        addressLayout.setHint(addressHint);

        addressInput = (AutoCompleteTextView) rootView.findViewById(R.id.autocomplete);

        addressInput.setCompletionHint(addressCompletionHint);
        addressInput.setThreshold(addressMinCharacters);
        // validAddress is still false during construction, so this always starts the field empty.
        addressInput.setText(isValidAddress() ? getAddress() : "");

        addressInput.setOnFocusChangeListener (new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // Only on blur: text typed after picking is compared then, so a changed address
                // stays invalid until a suggestion is picked again.
                if (!hasFocus) {
                    checkAddressMatch();
                }
            }
        });

        addressIcon = (ImageView)rootView.findViewById(R.id.img);

        // The driver's locality setting goes to the suggestion adapter, which adds it to each query.
        String countryFilter = AppSettings.getInstance(context).getDriverLocality();
        addressInput.setAdapter(new AddressSuggestAdapter(context,
                countryFilter, 5));

        addressInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                AddressSuggestAdapter adapter = (AddressSuggestAdapter)addressInput.getAdapter();
                Address selectedAddress = (Address) adapter.getItem(i);

                address = LocationHelper.formatAddress(selectedAddress);
                latLng = new LatLng(selectedAddress.getLatitude(), selectedAddress.getLongitude());

                // Marked valid directly rather than through checkAddressMatch, so the pick counts
                // even before the text is compared.
                setIsValidAddress(true);

                addressLayout.setErrorEnabled(false);
                // If the field had focus, clearing it fires the blur listener, which recomputes
                // validAddress from the current text.
                addressInput.clearFocus();

                UiUtils.hideKeyboard(AddressPicker.this);
            }
        });
    }

    /**
     * The comparison ignores case. Example: after picking "Main St 1, Town", the text "main st 1,
     * town" stays valid, while "Main St 1, Tow" makes it invalid.
     */
    private void checkAddressMatch() {
        validAddress =
                (addressInput.getText().length() != 0 &&   //not empty address
                        address != null &&                //selected from list
                        address.equalsIgnoreCase(addressInput.getText().toString())); //exactly the selected address
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public boolean isValidAddress() {
        return validAddress;
    }

    /**
     * A null or empty address resets the stored value to "" and (-1, -1). The final
     * checkAddressMatch then replaces the flag set here with the result of comparing the text to
     * that value.
     */
    public void setAddress(String address, LatLng latLng) {
        addressInput.setText(address);
        if (address == null || address.isEmpty()) {
            validAddress = false;
            this.address = "";
            this.latLng = new LatLng(-1, -1);
        }
        else {
            validAddress = true;
            this.address = address;
            this.latLng = latLng;
        }
        // Setting text on an AutoCompleteTextView can start filtering, so the suggestion list is
        // closed explicitly.
        addressInput.dismissDropDown();
        addressInput.clearFocus();
        checkAddressMatch();
    }

    public boolean validate() {
        if (validAddress) {
            return true;
        }

        // Only reached when the flag is false; the message depends on whether any text was typed
        // at all.
        addressLayout.setErrorEnabled(true);

        String adddressError = addressInput.getText().toString().isEmpty() ?
                getContext().getResources().getString(R.string.msg_empty_address)
                : getContext().getResources().getString(R.string.msg_unknown_address);

        addressLayout.setError(adddressError);
        return false;
    }

    /**
     * Bypasses the text comparison; the next blur or setAddress overwrites this value.
     */
    public void setIsValidAddress(boolean new_value)
    {
        validAddress = new_value;
    }
}
