/*
 * A text input layout wraps an inflated AutoCompleteTextView that suggests zones by label and
 * flags text that matches no zone label. The valid flag is shared by the text watcher, the
 * list-pick listener and the focus listener, and updateIndicator turns it into an end icon and
 * error text. getZoneText returns null while the text is invalid. containsZone reads zones, which
 * stays null until setZones is called, so zones must be set before any text is entered or focus is
 * lost. ZoneAdapter filters its own copy of the list by case-insensitive substring.
 */
package com.pelterix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.PointRecord;

import java.util.ArrayList;

public class DestinationZonePicker extends TextInputLayout {

    ZoneAdapter adapter = null;
    AutoCompleteTextView input;
    ArrayList<PointRecord> zones = null;
    /**
     * True when the text is empty, matches a zone label ignoring case, or was picked from the
     * list.
     */
    boolean valid;

    public DestinationZonePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Matches whole labels only, ignoring case, so a part of a label is not valid even though the
     * dropdown may suggest that label for it.
     */
    private boolean containsZone(String input) {
        for (int i=0; i<zones.size(); i++) {
            if (zones.get(i).label.equalsIgnoreCase(input))
                return true;
        }
        return false;
    }

    /**
     * Icon choice: valid with text shows the clear icon, valid and empty shows none (0 removes the
     * end drawable), and invalid always shows the error icon.
     */
    private void updateIndicator() {
        int image = 0;
        if (valid) {
            if (input.getText().toString().length() > 0) {
                image = DrawableIds.clearIcon;
            }
        } else {
            image = DrawableIds.errorIcon;
        }
        input.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, image, 0);
        String error = isValid()? "" : getResources().getString(StringIds.invalidZone);
        setError(error);
    }

    private void initView(Context context, AttributeSet attrs) {

        // Used when the attribute is absent; a threshold of 1 starts suggestions after the first
        // typed character.
        int threshold = 1;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                Styleables.DestinationZonePicker,
                0, 0);
        try {
            threshold = typedArray.getInteger(
                    Styleables.DestinationZonePicker_autoThreshold, 1
            );
        } finally {
            // Recycling in finally returns the typed array even if reading the attribute throws.
            typedArray.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate returns this picker itself, so the padding reset
        // applies to this layout.
        View view = inflater.inflate(LayoutIds.zonePicker, this, true);
        view.setPadding(0, 0, 0, 0);

        valid = true;
        input = (AutoCompleteTextView) view.findViewById(ViewIds.zoneInput);
        input.setThreshold(threshold);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text counts as valid, so a cleared field shows no error.
                if (s.length() == 0 || containsZone(s.toString())) {
                    valid = true;
                } else {
                    // avoid warnings on every letter as they are typing
                    // only update when it was valid
                    if (!valid) return;
                    // Trace: the text was valid and a letter makes it match nothing, so valid
                    // becomes false and the indicator updates once. Later mismatching letters
                    // return early until the text empties or matches again.
                    valid = false;
                }
                updateIndicator();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // choosing from a list is always valid
                valid = true;
                updateIndicator();
            }
        });
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On losing focus the state is worked out again from scratch, so text left invalid
                // is flagged even if no keystroke flagged it.
                if (!hasFocus) {
                    String currentText = input.getText().toString();
                    if (currentText.length() > 0 && !containsZone(currentText)) {
                        valid = false;
                    } else {
                        valid = true;
                    }
                    updateIndicator();
                }
            }
        });
    }

    public String getZoneText() {
        // An invalid entry gives null, while a valid but empty field gives its empty text.
        return valid? input.getText().toString() : null;
    }

    public void setZones(ArrayList<PointRecord> zones) {
        this.zones = zones;
        // The adapter gets its own copy, because its filter clears and refills that list and must
        // not change the list that containsZone checks.
        adapter = new ZoneAdapter(this.getContext(), new ArrayList<PointRecord>(this.zones));
        input.setAdapter(adapter);
    }

    public boolean isValid() {
        return valid;
    }

    class ZoneAdapter extends ArrayAdapter<PointRecord> {

        /**
         * sourceZones is the list that the ArrayAdapter shows and rewrites, while allZones is a
         * separate full copy that the filter searches, so entries cleared from the display can
         * still match later.
         */
        ArrayList<PointRecord> sourceZones;
        ArrayList<PointRecord> allZones;
        ArrayList<PointRecord> matchedZones;

        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                if (constraint != null) {
                    ArrayList<PointRecord> matchedZones = new ArrayList<>();
                    int matchCount = 0;
                    for (PointRecord zone : allZones) {
                        if (zone.label.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            matchedZones.add(zone);
                            matchCount++;
                            // The check runs after counting, so at most six zones are kept: the
                            // sixth match makes matchCount 6, which is more than 5, and the loop
                            // stops.
                            if (matchCount > 5) break;
                        }
                    }
                    FilterResults result = new FilterResults();
                    result.values = matchedZones;
                    result.count = matchedZones.size();
                    return result;
                } else {
                    // A null constraint gives results with a count of 0 and null values.
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                @SuppressWarnings("unchecked")
                ArrayList<PointRecord> filterList = (ArrayList<PointRecord>) results.values;
                // Checking the count first means null values from a null constraint are never
                // looped over.
                if (results.count > 0) {
                    clear();
                    for (PointRecord zone : filterList) {
                        add(zone);
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The label is what goes into the text field when an item is picked, so a picked
                // entry then passes containsZone.
                PointRecord resultZone = (PointRecord) resultValue;
                return resultZone.label;
            }
        };

        public ZoneAdapter(Context context, ArrayList<PointRecord> zones) {
            super(context, android.R.layout.simple_list_item_1, zones);
            sourceZones = zones;
            allZones = new ArrayList<PointRecord>(zones);
            matchedZones = new ArrayList<>(zones);
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            PointRecord zone = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // attachToRoot is false because the adapter returns the row view itself, and the
                // list view attaches it.
                convertView = LayoutInflater.from(getContext()).inflate(LayoutIds.zoneItem, parent, false);
            }
            // Lookup view for data population
            TextView zoneName = (TextView) convertView.findViewById(ViewIds.zoneName);
            TextView zoneTime = (TextView) convertView.findViewById(ViewIds.zoneTime);
            // Populate the data into the template view using the data object
            zoneName.setText(zone.label);
            // Each row shows the zone label and its time text from the same record.
            zoneTime.setText(zone.timeText);
            // Return the completed view to render on screen
            return convertView;
        }
    }
}
