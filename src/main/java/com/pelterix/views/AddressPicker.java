/*
 * Lets the user pick a place either as a geocoded street address or as a named landmark from a
 * caller-supplied list, and reports the pick through getSelectedAddress. Inflating the layout
 * binds two autocomplete inputs, a location button and a mode button; the mode attributes decide
 * which input is shown and whether the user may toggle between them. Both inputs share one
 * selection and one valid flag: typing marks the pick invalid, while choosing a suggestion,
 * emptying the field or calling setAddress makes it valid again. Landmark suggestions appear only
 * after setSecondaryOptions has supplied the list, because only that method gives the landmark
 * input an adapter and listeners.
 */
package com.pelterix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.LocationState;
import app.config.LocationHelper;

import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.NamedPlace;
import com.pelterix.common.types.PlaceAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddressPicker extends LinearLayout implements TextWatcher, View.OnClickListener {

    /**
     * Initial values of threshold and adapterLimit: characters typed before geocoding starts, and
     * the most suggestions one lookup may return.
     */
    final private int defaultThreshold = 3;
    final private int defaultLimit = 5;
    AutoCompleteTextView addressInput, secondaryInput;
    TextInputLayout addressLayout, secondaryLayout;
    View locationButton;
    Button modeButton;
    AddressAdapter addressAdapter;

    /**
     * Last place chosen. getSelectedAddress returns it only while valid is true, so text typed
     * after a choice hides it without clearing it.
     */
    PlaceAddress selection;
    /**
     * Starts false, so getSelectedAddress returns null and validate reports an error until a
     * suggestion is chosen, a field is emptied or setAddress runs. One flag serves both inputs, so
     * it reflects whichever input changed last.
     */
    boolean valid;
    /**
     * mode fixes the input offered (ADDRESS or LANDMARK) or, as SWITCHABLE, lets the mode button
     * toggle; visibilityMode is the input currently shown, and validate and onTextChanged branch
     * on it.
     */
    private int mode = Mode.ADDRESS;
    private int visibilityMode = Mode.ADDRESS;
    private int threshold = defaultThreshold;
    private int adapterLimit = defaultLimit;
    private boolean showLocationButton = false;

    // Values of the mode and visibility mode attributes
    private static class Mode {
        static final int ADDRESS = 0;
        static final int LANDMARK = 1;
        static final int SWITCHABLE = 2;

    }

    /**
     * Suggestion list for the address input, filled by geocoding the typed text rather than by
     * filtering fixed data; the Filter runs each lookup on a worker thread and publishes the
     * results on the UI thread.
     */
    class AddressAdapter
            extends ArrayAdapter<Address>
            implements Filterable {
        private Geocoder geocoder;
        private int maxResults;
        private LayoutInflater inflater;

        public AddressAdapter(Context context, int maxResults) {
            // getView inflates its own row layout, so the resource id passed here is not what the
            // rows use.
            super(context, -1);
            this.maxResults = maxResults;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.geocoder = new Geocoder(context);
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return resultValue == null ? "" : LocationHelper.formatAddress((Address) resultValue);
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<Address> addresses = null;
                    if (constraint != null) {
                        try {
                            String query = constraint.toString();
                            addresses = geocoder.getFromLocationName(query, maxResults);
                        } catch (IOException e) {
                            Log.e("XXX", e.getMessage());
                        }
                    }
                    if (addresses == null) {
                        addresses = new ArrayList<>();
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = addresses;
                    filterResults.count = addresses.size();
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    clear();
                    List<Address> addresses = (List<Address>) results.values;
                    for (Address address : addresses) {
                        add(address);
                    }
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }

                }

            };
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            if (view == null) {
                return null;
            }

            TextView textView = view.findViewById(android.R.id.text1);
            Address item = getItem(position);
            if (item != null) {
                textView.setText(LocationHelper.formatAddress(item));
            } else {
                textView.setText("");
            }
            return view;
        }
    }

    public AddressPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Defaults when an attribute is absent: suggestions after 3 characters, 5 results, no location
     * button, and ADDRESS for both modes. The TypedArray is recycled in finally even if a read
     * throws, and views are bound only after every value is read because bindViews depends on
     * them.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);

        String addressPlaceholder, landmarkPlaceholder;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.AddressPicker, 0, 0);
        try {
            threshold = a.getInteger(Styleables.AddressPicker_autoThreshold, 3);
            adapterLimit = a.getInteger(Styleables.AddressPicker_listLimit, 5);
            showLocationButton = a.getBoolean(Styleables.AddressPicker_showLocationButton, false);
            mode = a.getInteger(Styleables.AddressPicker_mode, Mode.ADDRESS);
            visibilityMode = a.getInteger(Styleables.AddressPicker_visibilityMode, Mode.ADDRESS);

            addressPlaceholder = a.getString(Styleables.AddressPicker_addressHint);
            landmarkPlaceholder = a.getString(Styleables.AddressPicker_landmarkHint);
        } finally {
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this picker itself, so the lookups and the
        // background colour in bindViews apply to it.
        View view = inflater.inflate(Layouts.addressPicker, this, true);
        bindViews(view, addressPlaceholder, landmarkPlaceholder);
    }

    /**
     * Wires the address input's listeners and geocoding adapter, then calls updateModeButton so
     * the initial mode decides which input is visible. The landmark input gets no adapter or
     * listeners here.
     */
    private void bindViews(View view, String addressPlaceholder, String landmarkPlaceholder) {
        modeButton = (Button) view.findViewById(ViewIds.modeButton);

        addressLayout = (TextInputLayout) view.findViewById(ViewIds.addressLayout);
        if (addressPlaceholder != null) {
            addressLayout.setHint(addressPlaceholder);
        }

        addressInput = (AutoCompleteTextView) view.findViewById(ViewIds.addressInput);
        addressInput.setThreshold(this.threshold);
        addressInput.addTextChangedListener(this);
        addressInput.setOnItemClickListener(this::onAddressItemClick);
        addressInput.setOnFocusChangeListener(this::onAddressFocusChange);
        addressAdapter = new AddressAdapter(getContext(), adapterLimit);
        addressInput.setAdapter(addressAdapter);

        locationButton = view.findViewById(ViewIds.locationButton);
        if (showLocationButton) {
            locationButton.setVisibility(VISIBLE);
            locationButton.setOnClickListener(this);
        } else {
            locationButton.setVisibility(GONE);
        }

        secondaryLayout = (TextInputLayout) view.findViewById(ViewIds.landmarkLayout);
        if (landmarkPlaceholder != null) {
            secondaryLayout.setHint(landmarkPlaceholder);
        }

        secondaryInput = (AutoCompleteTextView) view.findViewById(ViewIds.landmarkInput);

        updateModeButton();

        // When a location or mode button sits beside the input, the picker's background takes the
        // input box colour, so the area around those buttons matches the box.
        if (showLocationButton || mode == Mode.SWITCHABLE) {
            int color = addressLayout.getBoxBackgroundColor();
            view.setBackgroundColor(color);
        }
    }

    /**
     * Takes the chosen NamedPlace from the dropdown's own adapter by position and makes it the
     * valid selection, clearing the landmark error.
     */
    private void onSecondaryItemClick(List<NamedPlace> options, AdapterView<?> parent, View view, int position, long id) {
        selection = new PlaceAddress((NamedPlace) parent.getItemAtPosition(position));
        valid = true;
        updateSecondaryError();
    }

    /**
     * Leaving the landmark field empty clears the selection and any error; leaving it with
     * unmatched text keeps the invalid state, so the error stays.
     */
    private void onSecondaryFocusChange(View view, boolean hasFocus) {
        if(!hasFocus && secondaryInput.getText().toString().trim().length()==0){
            selection=null;
            valid=true;
            updateSecondaryError();
        }
    }

    /**
     * AutoCompleteTextView writes the suggestion's text before calling this, and that change has
     * already set valid to false through onTextChanged; setting valid here undoes that and clears
     * the error.
     */
    private void onAddressItemClick(AdapterView<?> parent, View view, int position, long id) {
        Address item = addressAdapter.getItem(position);
        selection = new PlaceAddress(item);
        valid = true;
        updateAddressError();
    }

    private void onAddressFocusChange(View view, boolean hasFocus) {
        if(!hasFocus && addressInput.getText().toString().trim().length()==0){
            selection=null;
            valid=true;
            updateAddressError();
        }
    }

    /**
     * Shows the invalid-address message while valid is false; otherwise removes it and disables
     * the error, which also drops the space reserved for it.
     */
    private void updateAddressError(){
        if(!valid){
            addressLayout.setErrorEnabled(true);
            addressLayout.setError(getResources().getString(Strings.invalidAddress));
        }else{
            addressLayout.setError(null);
            addressLayout.setErrorEnabled(false);
        }
    }

    /**
     * Same as updateAddressError for the landmark box, with the same invalid-address text; only
     * validateSecondary shows the landmark-specific message.
     */
    private void updateSecondaryError() {
        if (!valid) {
            secondaryLayout.setErrorEnabled(true);
            secondaryLayout.setError(getResources().getString(Strings.invalidAddress));
        } else {
            secondaryLayout.setError(null);
            secondaryLayout.setErrorEnabled(false);
        }
    }

    /**
     * Fixed modes hide the toggle and force visibilityMode to match. SWITCHABLE shows the toggle
     * and keeps whatever visibilityMode already holds, from the attribute or an earlier toggle.
     * Visibility is refreshed in every case.
     */
    private void updateModeButton() {
        switch (mode) {
            case Mode.ADDRESS:
                modeButton.setVisibility(GONE);
                modeButton.setOnClickListener(null);
                visibilityMode = Mode.ADDRESS;
                break;
            case Mode.LANDMARK:
                modeButton.setVisibility(GONE);
                modeButton.setOnClickListener(null);
                visibilityMode = Mode.LANDMARK;
                break;
            case Mode.SWITCHABLE:
                modeButton.setVisibility(VISIBLE);
                modeButton.setOnClickListener(this);
                break;
        }
        updateVisibility();
    }

    /**
     * The mode button's label names the other input, the one a click would switch to. The location
     * button comes back only if the attribute enabled it, and a visibilityMode of SWITCHABLE
     * matches no case, leaving the views as they were.
     */
    private void updateVisibility() {
        switch (visibilityMode) {
            case Mode.ADDRESS:
                modeButton.setText(Strings.useLandmark);
                secondaryLayout.setVisibility(GONE);
                addressLayout.setVisibility(VISIBLE);

                if (showLocationButton) {
                    locationButton.setVisibility(VISIBLE);
                }
                break;
            case Mode.LANDMARK:
                modeButton.setText(Strings.useAddress);
                addressLayout.setVisibility(GONE);
                locationButton.setVisibility(GONE);
                secondaryLayout.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Shows or clears the address error for the current valid flag and returns that flag
     * unchanged; the error ends in the same state whichever branch runs.
     */
    private boolean validateAddress() {
        if (!valid) {
            addressLayout.setErrorEnabled(true);
            addressLayout.setError(getResources().getString(Strings.invalidAddress));
        } else {
            addressLayout.setError(null);
            addressLayout.setErrorEnabled(false);
        }
        updateAddressError();
        return valid;
    }

    /**
     * Same as validateAddress for the landmark box, but with the landmark-specific message.
     */
    private boolean validateSecondary() {
        if (!valid) {
            secondaryLayout.setErrorEnabled(true);
            secondaryLayout.setError(getResources().getString(Strings.invalidLandmark));
        } else {
            secondaryLayout.setError(null);
            secondaryLayout.setErrorEnabled(false);
        }
        return valid;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Returns null both when text was typed without choosing a suggestion and when nothing has
     * been chosen yet.
     */
    public PlaceAddress getSelectedAddress() {
        if (valid) {
            return selection;
        } else {
            return null;
        }
    }

    /**
     * address must not be null. Its label goes into the address input and its name into the
     * landmark input, so whichever input is shown matches the selection. Detaching this watcher
     * while the text is set keeps onTextChanged from marking it invalid; validate then clears the
     * error on the visible input.
     */
    public void setAddress(PlaceAddress address) {
        selection = address;
        valid = true;

        addressInput.removeTextChangedListener(this);
        addressInput.setText(address.getLabel());
        addressInput.addTextChangedListener(this);

        secondaryInput.removeTextChangedListener(this);
        secondaryInput.setText(address.getName());
        secondaryInput.addTextChangedListener(this);

        validate();
    }

    /**
     * Re-applies the button and visibility only on a real change; switching to a fixed mode also
     * switches the visible input.
     */
    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            updateModeButton();
        }
    }

    /**
     * Suggestions start from the first character.
     */
    public void setSecondaryOptions(List<NamedPlace> options) {
        secondaryInput.setThreshold(1);
        // The shared watcher makes typing here clear valid as well, until an option is chosen or
        // the field is emptied.
        secondaryInput.addTextChangedListener(this);
        secondaryInput.setOnItemClickListener((parent, view, position, id) -> onSecondaryItemClick(options, parent, view, position, id));
        secondaryInput.setOnFocusChangeListener(this::onSecondaryFocusChange);
        ArrayAdapter<NamedPlace> adapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_list_item_1,
                options);
        secondaryInput.setAdapter(adapter);
    }

    /**
     * Checks only the input now shown. A visibilityMode of SWITCHABLE matches neither case, so the
     * result is false.
     */
    public boolean validate() {
        switch (visibilityMode) {
            case Mode.ADDRESS:
                return validateAddress();
            case Mode.LANDMARK:
                return validateSecondary();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.locationButton) {
            // Without a last known location the click does nothing. Otherwise the location is
            // reverse-geocoded to at most one result, which setAddress fills in as a valid
            // selection; an IOException or an empty result leave the picker unchanged.
            Location location = LocationState.lastLocation;
            if (location != null) {
                List<Address> matches = null;
                try {
                    matches = new Geocoder(getContext()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException e) {
                    Log.e("HypraPro", null, e);
                }
                if (matches != null && matches.size() > 0) {
                    PlaceAddress address = new PlaceAddress(matches.get(0));
                    setAddress(address);
                }
            }
        } else if (id == ViewIds.modeButton) {
            // Toggles by what is visible now rather than by visibilityMode, so any earlier value
            // ends in one of the two modes.
            visibilityMode = addressLayout.getVisibility() == VISIBLE ? Mode.LANDMARK : Mode.ADDRESS;
            updateVisibility();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            valid = true;
            selection=null;
            switch (visibilityMode) {
                case Mode.ADDRESS:
                    break;
                case Mode.LANDMARK:
                    updateSecondaryError();
                    return;
                default:
                    return;
            }
        } else {
            if(!valid){
                return;
            }
            valid = false;
            switch (visibilityMode) {
                case Mode.ADDRESS:
                    break;
                case Mode.LANDMARK:
                    updateSecondaryError();
                    return;
                default:
                    return;
            }
        }
        updateAddressError();
    }
}
