/*
 * Supplies address autocomplete suggestions. The filter geocodes the typed text, with an optional
 * suffix appended, on Filter's worker thread. Its results then replace the adapter's contents on
 * the UI thread. Each row shows the address formatted by LocationHelper. Each getFilter call
 * builds a fresh AddressFilter that shares this adapter's Geocoder and suffix, and it reads
 * maxResults from the enclosing adapter.
 */
package ui.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelterix.hyprapro.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.config.LocationHelper;

public class AddressSuggestAdapter extends ArrayAdapter<Address> implements Filterable {
    private LayoutInflater inflater;
    private Geocoder geocoder;
    private String suffix;
    private int maxResults;

    public AddressSuggestAdapter(Context context, final String defaultSuffix, int maxSuggestions) {
        // The resource id -1 is never inflated by the base class, because getView below is
        // overridden and inflates its own row layout.
        super(context, -1);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        geocoder = new Geocoder(context);
        suffix = defaultSuffix;
        maxResults = maxSuggestions;
    }

    @Override
    public Filter getFilter() {
        return new AddressFilter(geocoder, this, suffix);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View res = convertView;

        // A recycled row is reused as is. Only when there is none is a new row inflated; if
        // inflation yields nothing, null goes back to the list.
        if (res == null)
            res = inflater.inflate(R.layout.row_address_item, parent, false);

        if (res == null)
            return null;

        TextView label = res.findViewById(R.id.lbl_line1);
        Address address = getItem(position);
        label.setText(LocationHelper.formatAddress(address));
        return res;
    }

    class AddressFilter extends Filter {
        Geocoder geocoder;
        ArrayAdapter<Address> adapter;
        String suffix;

        public AddressFilter(Geocoder g, ArrayAdapter<Address> a, String defaultSuffix) {
            geocoder = g;
            adapter = a;
            suffix = defaultSuffix;
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Supplies the text put into the field when a suggestion is picked; a null result
            // gives an empty string.
            return resultValue == null ? "" :
                    LocationHelper.formatAddress(((Address) resultValue));
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Address> addrs = null;
            if (constraint != null) {
                try {
                    // With constraint "12 Main St" and suffix "Springfield", the query is "12 Main
                    // St Springfield". With a null suffix, the typed text is sent alone. At most
                    // maxResults addresses are asked for.
                    addrs = suffix == null ? geocoder.getFromLocationName(
                            constraint.toString(), maxResults) :
                            geocoder.getFromLocationName(String.format("%s %s", constraint, suffix), maxResults);
                } catch (IOException e) {
                    // A geocoder I/O failure is only logged, so addrs stays null and becomes an
                    // empty list below.
                    Log.e("FieldApp", e.getMessage());
                }
            }
            // A null constraint or a failed lookup both end as zero results rather than null
            // values.
            if (addrs == null)
                addrs = new ArrayList<>();

            final FilterResults results = new FilterResults();
            results.values = addrs;
            results.count = addrs.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // The old suggestions are cleared before the new ones are added. Zero results
            // invalidate the list instead of just refreshing it.
            adapter.clear();
            for (Address addr : (List<Address>) results.values)
                adapter.add(addr);
            if (results.count > 0)
                adapter.notifyDataSetChanged();
            else
                adapter.notifyDataSetInvalidated();
        }

    }
}
