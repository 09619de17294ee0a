package ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelterix.common.types.StatusMessage;

import java.util.List;

/**
 * Spinner of items (vehicles, chairs, counts...), each shown by its text.
 */
public class ItemSpinnerAdapter extends ArrayAdapter<Object> {

    @SuppressWarnings("unchecked")
    public ItemSpinnerAdapter(Context context, List<?> items) {
        super(context, android.R.layout.simple_spinner_item, (List<Object>) items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /** The position of the coded item with this code, or -1. */
    public int indexOfId(int code) {
        for (int i = 0; i < getCount(); i++)
            if (getItem(i) instanceof StatusMessage && ((StatusMessage) getItem(i)).code == code)
                return i;
        return -1;
    }
}
