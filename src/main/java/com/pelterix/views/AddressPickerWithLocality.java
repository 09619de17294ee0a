/*
 * Offers one autocomplete field whose suggestions come from geocoding the typed text, optionally
 * with a locality name appended, and exposes the chosen text and its coordinates. setLocalityName
 * creates the suggestion adapter, so it must run before suggestions appear, before a suggestion is
 * clicked and before a locality radio is used, since all of these use the adapter. Typing marks
 * the entry invalid until a suggestion is chosen, the field is emptied or setLocation runs, and
 * updateIndicator mirrors that state as an end icon and an error message. When shown, the radio
 * group switches the adapter between the named locality and no locality.
 */
package com.pelterix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Address;
import android.location.Geocoder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddressPickerWithLocality extends LinearLayout implements TextWatcher {

    final private int defaultThreshold = 1;
    final private int defaultLimit = 5;
    /**
     * Suggestion limit from the listLimit attribute, default 5, handed to the adapter when
     * setLocalityName creates it.
     */
    int maxResults;

    AutoCompleteTextView addressInput;

    TextInputLayout addressLayout;
    RadioButton namedRadio, anywhereRadio;
    RadioGroup localityGroup;

    LocalityAdapter localityAdapter = null;
    /**
     * True while the field is empty or holds a chosen or set location, false from the first
     * keystroke after that. While it is false the getters return -1 or null.
     */
    boolean valid;
    /**
     * Coordinates of the last chosen suggestion or setLocation call. Typing does not reset them;
     * valid only hides them.
     */
    private double latitude, longitude;
    /**
     * localityName is kept for the named radio's label; selectedText is the field text captured
     * when a suggestion is chosen, or empty after clearing.
     */
    private String localityName, selectedText;

    public AddressPickerWithLocality(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Defaults: suggestions from the first character, no locality radios, 5 results.
     */
    private void readAttributes(Context context, AttributeSet attrs) {

        setOrientation(LinearLayout.VERTICAL);

        int threshold;
        boolean showLocality;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.AddressPickerWithLocality, 0, 0);
        try {
            threshold = a.getInteger(Styleables.AddressPickerWithLocality_autoThreshold, 1);
            showLocality = a.getBoolean(Styleables.AddressPickerWithLocality_showLocality, false);
            maxResults = a.getInteger(Styleables.AddressPickerWithLocality_listLimit, 5);
        } finally {
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this picker, so the zero padding and the view
        // lookups apply to it directly.
        View view = inflater.inflate(Layouts.addressPickerWithLocality, this, true);
        view.setPadding(0,0,0,0);
        addressLayout = (TextInputLayout) view.findViewById(ViewIds.localityAddressLayout);

        localityGroup = (RadioGroup) view.findViewById(ViewIds.localityGroup);
        localityGroup.setVisibility(showLocality ? VISIBLE : GONE);
        // The radios are bound only when shown, so otherwise namedRadio and anywhereRadio stay
        // null, which setLocalityName checks for.
        if (showLocality) {
            namedRadio = (RadioButton) view.findViewById(ViewIds.namedLocalityRadio);
            anywhereRadio = (RadioButton) view.findViewById(ViewIds.anyLocalityRadio);
            localityGroup.setOnCheckedChangeListener(this::onLocalityChecked);
        }

        // Starts valid with nothing chosen, so before any input getSelectedText returns null and
        // the coordinates read 0.
        valid = true;

        addressInput = (AutoCompleteTextView) view.findViewById(ViewIds.localityAddressInput);
        addressInput.setThreshold(threshold);
        addressInput.addTextChangedListener(this);

        addressInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the input after AutoCompleteTextView has written the suggestion's
                // formatted text, so selectedText holds the full address. Setting valid afterwards
                // overrides the false left by that text change, and a null item keeps the previous
                // coordinates.
                selectedText = addressInput.getText().toString();

                Address item = (Address) localityAdapter.getItem(position);
                if (item != null) {
                    latitude = item.getLatitude();
                    longitude = item.getLongitude();
                }
                valid = true;

                updateIndicator();
            }
        });

        addressInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field blank resets to a valid empty state; leaving unmatched text
                // keeps the invalid marker.
                if (!hasFocus && addressInput.getText().toString().trim().length() == 0) {
                    selectedText = "";
                    valid = true;
                    updateIndicator();
                }
            }
        });
    }

    /**
     * Three states: valid with text shows the valid icon, valid with no text shows none (id 0
     * removes the drawable), and invalid shows the invalid icon. The error message follows the
     * same flag, with empty text when valid.
     */
    private void updateIndicator() {
        int indicatorId = 0;
        if (valid) {
            if (selectedText != null && selectedText.length() > 0) {
                indicatorId = Drawables.addressValid;
            }

        } else {
            indicatorId = Drawables.addressInvalid;
        }

        addressInput.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, indicatorId, 0);

        addressLayout.setError((!isValid()) ? (getResources().getString(Strings.invalidLocalityAddress)) : "");
    }

    /**
     * Acts only when the radio named by id is the one now checked. It changes only the query
     * suffix for the next lookup; current suggestions stay until the text changes.
     */
    private void onLocalityChecked(RadioGroup group, int id) {
        if (id == ViewIds.namedLocalityRadio) {
            if (!namedRadio.isChecked()) {
                return;
            }

            localityAdapter.setLocality(localityName);
        } else {
            if (!anywhereRadio.isChecked()) {
                return;
            }

            localityAdapter.setLocality(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * getLatitude and getLongitude return -1 while the entry is unconfirmed.
     */
    public double getLatitude() {
        if (valid) {
            return latitude;
        } else {
            return -1;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public double getLongitude() {
        if (valid) {
            return longitude;
        } else {
            return -1;
        }
    }

    public String getSelectedText() {
        if (valid) {
            return selectedText;
        } else {
            return null;
        }
    }

    /**
     * Each call builds a new adapter with this name as its query suffix, where null or empty means
     * no suffix, and attaches it to the input.
     */
    public void setLocalityName(String localityName) {
        this.localityName = localityName;
        if(namedRadio!=null) {
            namedRadio.setText(localityName);
        }

        localityAdapter = new LocalityAdapter(getContext(), this.localityName, maxResults);
        addressInput.setAdapter(localityAdapter);

    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Detaching this watcher while the text is set keeps onTextChanged from marking the given name
     * invalid; validate then clears the error and shows the valid icon if the name is non-empty.
     */
    public void setLocation(String name, double latitude, double longitude) {
        selectedText = name;
        this.latitude = latitude;
        this.longitude = longitude;
        valid = true;

        addressInput.removeTextChangedListener(this);
        addressInput.setText(name);
        addressInput.addTextChangedListener(this);

        validate();
    }

    /**
     * Writes the error text for the current flag and refreshes the indicator; returns the flag
     * without changing it.
     */
    public boolean validate() {
        String errorText = "";
        if (!valid) {
            errorText = getResources().getString(Strings.invalidLocalityAddress);
        }
        addressLayout.setError(errorText);
        updateIndicator();
        return valid;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(s.length()==0){
            valid=true;
            selectedText="";
        }else if (!valid){
            return;
        }else{
            valid = false;
        }

        updateIndicator();
    }

    /**
     * Inner class, so getView can reset the picker's fields directly.
     */
    private class LocalityAdapter
            extends ArrayAdapter<Address>
            implements Filterable {
        private Geocoder geocoder;
        private int maxResults;
        private LayoutInflater inflater;

        private String localityName = null;

        public LocalityAdapter(Context context, String localityName, int maxResults) {
            super(context, -1);

            // Empty names are stored as null, so lookups then send the typed text alone.
            this.localityName = (localityName == null || localityName.length() == 0) ? null : localityName;

            this.maxResults = maxResults;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.geocoder = new Geocoder(context);
        }

        private String formatAddress(Address address){
            List<String> lines = new ArrayList<>();
            int lastIndex = address.getMaxAddressLineIndex();
            for(int i=0;i<=lastIndex;i++) {
                lines.add(address.getAddressLine(i));
            }
            return TextUtils.join(", ",lines);
        }

        public void setLocality(String localityName) {
            this.localityName = (localityName == null || localityName.length() == 0) ? null : localityName;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return resultValue == null ? "" : formatAddress((Address) resultValue);
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<Address> addresses = null;
                    if (constraint != null) {
                        try {
                            // Example: typing "High St" with locality "Leeds" queries "High St
                            // Leeds". An IOException leaves addresses null, which becomes an empty
                            // list below.
                            String query = localityName != null ? String.format("%s %s", constraint, localityName) : constraint.toString();
                            addresses = geocoder.getFromLocationName(query, maxResults);
                        } catch (IOException e) {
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
                    // Replaces the contents with the new lookup; an empty result signals
                    // invalidation rather than a change.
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
                view = inflater.inflate(Layouts.addressListItem, parent, false);
            }
            if (view == null) {
                return null;
            }

            TextView textView = view.findViewById(ViewIds.addressItemText);
            Address item = getItem(position);
            if (item != null) {
                textView.setText(formatAddress(item));
            } else {
                selectedText = "";
                valid = true;

                updateIndicator();

                textView.setText("");
                latitude = -1;
                longitude = -1;
            }
            return view;
        }
    }

}
